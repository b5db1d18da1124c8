/*
 * Drives the list header of the account page: account id, call-log and charge-log entries, the
 * service on/off switch and a banner pager. refreshView reloads the account id and switch state
 * from stored settings. setData shows or hides the banner pager from a call-info response,
 * creating the pager adapter the first time it is needed. Toggling the switch, by the button or by
 * its surrounding row, turns the service on or off in LivetalkSystem, records analytics and
 * uploads the new state.
 */
package com.miui.milivetalk.ui.userInfo;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.livetalk.phone.call.CallSettingsUtil;
import com.miui.milivetalk.R;
import com.miui.milivetalk.account.AccountUtils;
import com.miui.milivetalk.account.XiaomiAccount;
import com.miui.milivetalk.analytics.MiStatHelper;
import com.miui.milivetalk.http.CallInfoBean;
import com.miui.milivetalk.support.LivetalkSystem;
import com.miui.milivetalk.utils.ActivateUtil;
import com.miui.milivetalk.utils.Constants;
import com.miui.milivetalk.utils.DisplayUtil;
import com.miui.milivetalk.utils.LivetalkUtils;
import com.miui.milivetalk.utils.Logger;
import com.miui.milivetalk.utils.NotificationUtils;
import com.miui.milivetalk.utils.StatisticUtils;
import com.miui.milivetalk.view.PageIndicator;

import java.util.Arrays;

import miui.view.ViewPager;
import miui.widget.SlidingButton;

public class UserInfoListHeader implements View.OnClickListener{

    private static final int[]IMAGES = new int[] {
        R.drawable.user_info_1_mins_intro,
        R.drawable.user_info_faq,
        R.drawable.user_info_international_expense
    };

    private View mRootView;
    private Context mContext;
    private View mSwitchView;
    private SlidingButton mSwitchButton;
    private TextView mMiId;
    private UserInfoPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private PageIndicator mPageIndicator;
    private View mViewPagerContainer;
    /**
     * Banners currently shown. Each new response is compared with them, so an identical set does
     * not rebuild the pager.
     */
    private CallInfoBean.Banner[] mBanners;

    public UserInfoListHeader(View rootView) {
        mRootView = rootView;
        mContext = rootView.getContext();
        init();
    }

    private void init() {
        mViewPagerContainer = mRootView.findViewById(R.id.user_info_view_pager_container);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.user_info_view_pager);
        mPageIndicator = (PageIndicator) mRootView.findViewById(R.id.user_info_view_pager_indicator);
        int width = DisplayUtil.getScreenWidth(mContext);
        // The pager keeps a 1127:293 aspect ratio using integer division. For a 1080-pixel-wide
        // screen, 1080 * 293 / 1127 gives a height of 280.
        int height = width * 293 / 1127;
        mViewPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(mPagerAdapter);

        mMiId = (TextView) mRootView.findViewById(R.id.xiaomi_account);
        mRootView.findViewById(R.id.user_info_call_log).setOnClickListener(this);
        mRootView.findViewById(R.id.user_info_charge_log).setOnClickListener(this);
        mSwitchButton = (SlidingButton) mRootView.findViewById(R.id.livetalk_switch);
        mSwitchView = mRootView.findViewById(R.id.livetalk_switch_layout);
    }

    public void refreshView() {
        updateMiAccountInfo();
        initSwitch();
    }

    public void setData(CallInfoBean data) {
        // A null or empty banner array hides the pager and clears mBanners, so the same banners
        // arriving later show it again.
        if (data.getBanners() != null && data.getBanners().length > 0) {
            // Arrays.equals compares element by element using each banner's equals, so an equal
            // array from a new response leaves the pager untouched.
            if (!Arrays.equals(data.getBanners(), mBanners)) {
                mBanners = data.getBanners();
                // The adapter is built the first time banners arrive; after that it is reused and
                // only receives new data.
                if (mPagerAdapter == null) {
                    mPagerAdapter = new UserInfoPagerAdapter(mContext, mViewPager, mPageIndicator);
                    mViewPager.setAdapter(mPagerAdapter);
                }
                mViewPagerContainer.setVisibility(View.VISIBLE);
                mPagerAdapter.setData(data.getBanners());
                mPagerAdapter.notifyDataSetChanged();
            }
        } else {
            mViewPagerContainer.setVisibility(View.GONE);
            mBanners = null;
        }
    }

    private void initSwitch() {
        Context context = mContext.getApplicationContext();
        // The switch is enabled and given listeners only when the service status is available. Any
        // other status leaves it disabled.
        if (LivetalkSystem.getLivetalkServiceStatus(context) == Constants.Settings.LIVETALK_AVAILABLE) {
            // In this call, the stored switch state is applied before the change listener below is
            // attached.
            mSwitchButton.setChecked(LivetalkSystem.isLivetalkSwitchOn(context));
            mSwitchButton.setEnabled(true);
            mSwitchView.setEnabled(true);

            // Tapping the surrounding row flips the button, which in turn fires the change
            // listener just as a direct toggle would.
            mSwitchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("userInfo", "onClick");
                    MiStatHelper.recordCountEvent("categoryUserInfo", "clickTopupSwitch");
                    boolean checked = mSwitchButton.isChecked();
                    mSwitchButton.setChecked(!checked);
                }
            });

            mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onSwitchCheckedChanged(isChecked);
                }
            });
        } else {
            mSwitchButton.setEnabled(false);
            mSwitchView.setEnabled(false);
        }
    }

    private void onSwitchCheckedChanged(boolean isChecked) {
        Logger.i("UserInfoFragment", "onSwitchCheckedChanged: %s", isChecked);
        if (isChecked) {
            onStartUseLivetalk();
        } else {
            onStopUseLivetalk();
        }

        // The status is uploaded for both on and off, after the new state has been stored.
        StatisticUtils.uploadSwitchStatus(isChecked);
    }

    private void onStartUseLivetalk() {
        Context context = mContext.getApplicationContext();
        // Guarded so that a check matching the stored state does not restart SIM activation or
        // record the events again.
        if (!LivetalkSystem.isLivetalkSwitchOn(context)) {
            Logger.i("UserInfoFragment", "onStartUseLivetalk");
            LivetalkSystem.setLivetalkSwitchState(context, true);
            ActivateUtil.startActivateSimCard(context);
            MiStatHelper.recordCountEvent("categoryUserInfo", "topupSwitchStatus", 1L);
            MiStatHelper.recordNumericEvent("categoryUserInfo", "topupEnableStatus", 1L);
            NotificationUtils.cancelOpenLivetalkNotification(context);
        }
    }

    private void onStopUseLivetalk() {
        Logger.i("UserInfoFragment", "onStopUseLivetalk");
        // Turning off is not guarded. It always stores off and sets the flag for sending the
        // open-service notification, the counterpart of cancelling that notification when turning
        // on.
        LivetalkSystem.setLivetalkSwitchState(mContext.getApplicationContext(), false);

        MiStatHelper.recordCountEvent("categoryUserInfo", "topupSwitchStatus", 0L);
        MiStatHelper.recordNumericEvent("categoryUserInfo", "topupEnableStatus", 0L);
        CallSettingsUtil.setSendOpenLivetalkNotification(mContext, true);
    }

    private void updateMiAccountInfo() {
        Context context = mContext.getApplicationContext();
        XiaomiAccount account = AccountUtils.getXiaomiAccount(context);
        // With no account, the id text keeps whatever it showed before and only a warning is
        // logged.
        if (account == null) {
            Logger.w("UserInfoFragment", "updateMiAccountInfo account is null.");
        } else {
            mMiId.setText(account.getUserId());
        }
    }

    @Override
    public void onClick(View v) {
        // Both entries open history screens with the header's view context. The charge-log event
        // is recorded under the purchase category rather than categoryUserInfo.
        switch (v.getId()) {
            case R.id.user_info_call_log:
                MiStatHelper.recordCountEvent("categoryUserInfo", "clickCalllogEntry");
                LivetalkUtils.startCallsHistoryActivity(mContext);
                break;
            case R.id.user_info_charge_log:
                LivetalkUtils.startPurchaseHistoryActivity(mContext);
                MiStatHelper.recordCountEvent("categoryPurchase", "clickPurchaseHistoryEntry");
                break;
            default:
                break;
        }
    }
}
