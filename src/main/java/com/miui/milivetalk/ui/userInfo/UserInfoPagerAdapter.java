/*
 * Shows a looping banner carousel with only three page views: the previous, current and next
 * banner. setData builds the views and loads images through resetImages around mCurrentPage, then
 * starts the pager on the middle page. When a swipe settles on an outer page,
 * onPageScrollStateChanged shifts mCurrentPage, reloads all three images and jumps back to the
 * middle page without animation, so the move is not seen. onPageSelected only moves the indicator,
 * which runs ahead of that shift. Clicks open the current banner's action, either as an in-app web
 * page or as a parsed intent.
 */
package com.miui.milivetalk.ui.userInfo;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.milivetalk.R;
import com.miui.milivetalk.http.CallInfoBean;
import com.miui.milivetalk.utils.LivetalkUtils;
import com.miui.milivetalk.utils.Logger;
import com.miui.milivetalk.view.PageIndicator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import miui.view.PagerAdapter;
import miui.view.ViewPager;

public class UserInfoPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private Context mContext;
    private List<ImageView> mViewList;
    private CallInfoBean.Banner[] mBanners;
    private PageIndicator mPageIndicator;
    private ViewPager mViewPager;
    /**
     * Index into mBanners of the banner on the middle page; the wrap checks below keep it within 0
     * to length-1.
     */
    private int mCurrentPage = 0;
    /**
     * One layout shared by every page view: full width, height from the image.
     */
    private ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Shared by every page, so it acts on mCurrentPage rather than on the clicked view; when a
     * swipe settles, the pager is snapped back to the middle page, which shows mCurrentPage.
     */
    private View.OnClickListener mOnPageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CallInfoBean.Banner banner = mBanners[mCurrentPage];
            // Web banners open in the app's web view activity, titled with the app name.
            if (banner.getActionType() == CallInfoBean.Banner.ACTION_TYPE_WEB) {
                LivetalkUtils.startWebViewActivity(mContext, banner.getActionUrl(),
                        mContext.getResources().getString(R.string.app_name));
            } else {
                String url = banner.getActionUrl();
                try {
                    // Any other action type is read as an intent URI: a browsable category is
                    // required, component and selector are cleared so the target is resolved only
                    // by implicit matching, and the URI grant flags are stripped so no URI access
                    // goes with it.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    // A URI that won't parse, or an intent with no activity to handle it, throws;
                    // the catch below logs it and stays put.
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    // Bad intent, don't jump.
                    Logger.e("userInfoPagerAdapter", "wrong intent url: " + url);
                }
            }
        }
    };

    public UserInfoPagerAdapter(Context context, ViewPager pager, PageIndicator pageIndicator) {
        mContext = context;
        mViewPager = pager;
        mPageIndicator = pageIndicator;
        // The adapter is also the pager's page listener, which drives the loop.
        mViewPager.setOnPageChangeListener(this);
    }

    public void setData(CallInfoBean.Banner[] banners) {
        // Null or empty input returns early and leaves the existing banners and views unchanged.
        if (banners == null || banners.length == 0) {
            return;
        }

        mBanners = banners;
        // One banner gives one page with no looping; two or more give three pages. With two
        // banners at index 0, the previous and next pages both show banner 1.
        final int size = mBanners.length == 1 ? 1 : 3;

        mViewList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setOnClickListener(mOnPageClickListener);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(params);

            mViewList.add(imageView);
        }

        // Init Page Indicator.
        if (mBanners.length > 1) {
            mPageIndicator.setVisibility(View.VISIBLE);
            // The indicator counts real banners, not the three pages.
            mPageIndicator.setPageNumber(mBanners.length);
        } else {
            mPageIndicator.setVisibility(View.GONE);
        }

        mCurrentPage = 0;

        resetImages();
        if (size > 1) {
            // Posted, so the jump to the middle page runs after the current pass through the
            // message queue instead of inside setData.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    // Start on the middle page so the pager can scroll both ways.
                    mViewPager.setCurrentItem(1, false);
                }
            });
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions index the views built in setData; none are created here.
        ImageView view = mViewList.get(position);
        container.addView(view, params);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** setData builds new page views, so the attached ones are always replaced. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mViewList == null ? 0 : mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public boolean hasActionMenu(int position) {
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Settling back on the middle page changes nothing; page 2 means forward and page 0 means
        // back, with wrap. Example: 3 banners, mCurrentPage 2, swipe to page 2 gives 3, which
        // wraps to 0.
        if (position == 1)
            return;
        int targetPage = position > 1 ? mCurrentPage + 1 : mCurrentPage - 1;
        if (targetPage == mBanners.length) {
            targetPage = 0;
        }
        if (targetPage == -1) {
            targetPage = mBanners.length - 1;
        }

        mPageIndicator.setPosition(targetPage);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            // Idle means the swipe has finished. Page 2 moves mCurrentPage forward and page 0
            // moves it back, with wrap. After resetImages the middle page shows the banner that
            // was just swiped in, so jumping back to it without animation keeps the same picture
            // on screen.
            case 0: // idle
                if (mViewPager.getCurrentItem() != 1) {
                    if (mViewPager.getCurrentItem() > 1) {
                        mCurrentPage++;
                    } else {
                        mCurrentPage--;
                    }

                    if (mCurrentPage == mBanners.length) {
                        mCurrentPage = 0;
                    }
                    if (mCurrentPage == -1) {
                        mCurrentPage = mBanners.length - 1;
                    }
                    resetImages();
                    mViewPager.setCurrentItem(1, false);
                }
                break;
            default:
                break;
        }
    }

    private void resetImages() {
        // Neighbours wrap around. With 4 banners, index 0 has previous 3 and next 1, and index 3
        // has previous 2 and next 0.
        int previousPage = mCurrentPage == 0 ? mBanners.length - 1 : mCurrentPage - 1;
        int nextPage = mCurrentPage == mBanners.length - 1 ? 0 : mCurrentPage + 1;

        // A single view gets previousPage, which for one banner is index 0 itself.
        if (mViewList.size() > 0) {
            Picasso.with(mContext).load(mBanners[previousPage].getImageUrl())
                    .placeholder(R.drawable.user_info_banner_default)
                    .into(mViewList.get(0));
        }
        if (mViewList.size() > 1) {
            // Each view shows the default banner drawable until its image arrives.
            Picasso.with(mContext).load(mBanners[mCurrentPage].getImageUrl())
                    .placeholder(R.drawable.user_info_banner_default)
                    .into(mViewList.get(1));
            Picasso.with(mContext).load(mBanners[nextPage].getImageUrl())
                    .placeholder(R.drawable.user_info_banner_default)
                    .into(mViewList.get(2));
        }
    }
}
