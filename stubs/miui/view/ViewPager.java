// Stand-in for the vendor UI SDK's miui.view.ViewPager: a FrameLayout that shows the adapter's current page (no swiping).
package miui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter mAdapter;
    private OnPageChangeListener mListener;
    private int mCurItem;
    private int mShownItem = -1;
    private Object mShownObject;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.mViewPager = null;
        }
        mAdapter = adapter;
        mCurItem = 0;
        if (adapter != null) {
            adapter.mViewPager = this;
        }
        populate();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (item == mCurItem) {
            return;
        }
        if (mShownObject != null) {
            mAdapter.destroyItem(this, mShownItem, mShownObject);
        }
        mCurItem = item;
        populate();
        if (mListener != null) {
            mListener.onPageSelected(item);
        }
    }

    /** A data change keeps the shown page while the adapter says it is unchanged. */
    void dataSetChanged() {
        if (mShownObject == null || mAdapter.getItemPosition(mShownObject) != PagerAdapter.POSITION_UNCHANGED) {
            populate();
        }
    }

    /** Clears the pager and instantiates the current page (after a data or adapter change). */
    void populate() {
        removeAllViews();
        mShownObject = null;
        mShownItem = -1;
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        mCurItem = Math.max(0, Math.min(mCurItem, mAdapter.getCount() - 1));
        mShownItem = mCurItem;
        mShownObject = mAdapter.instantiateItem(this, mCurItem);
    }
}
