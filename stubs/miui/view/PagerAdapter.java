// Stand-in for the vendor UI SDK's miui.view.PagerAdapter: supplies the pages of a miui.view.ViewPager.
package miui.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    ViewPager mViewPager;

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public boolean hasActionMenu(int position) {
        return false;
    }

    public void notifyDataSetChanged() {
        if (mViewPager != null) {
            mViewPager.populate();
        }
    }
}
