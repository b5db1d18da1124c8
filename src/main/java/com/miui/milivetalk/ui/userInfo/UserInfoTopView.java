/*
 * Fills a header view: the remaining minutes and a summary taken from a CallInfoBean, with a
 * setter for the root background.
 */
package com.miui.milivetalk.ui.userInfo;

import android.view.View;
import android.widget.TextView;

import com.miui.milivetalk.R;
import com.miui.milivetalk.http.CallInfoBean;

import java.util.Locale;

public class UserInfoTopView {
    private TextView mRemainMinutesText;
    private TextView mSummaryText;
    private View mRootView;

    public UserInfoTopView(View rootView) {
        mRootView = rootView;
        // Both views are looked up once here, so the root layout must contain these ids or later
        // setText calls fail.
        mRemainMinutesText = (TextView) rootView.findViewById(R.id.user_info_remain_minutes);
        mSummaryText = (TextView) rootView.findViewById(R.id.user_info_top_summary);
    }

    /**
     * Overwrites the total minutes that setData showed.
     */
    public void updateRemainMinutes(int remain) {
        mRemainMinutesText.setText(String.valueOf(remain));
    }

    public void setData(CallInfoBean infoBean) {
        mRemainMinutesText.setText(String.valueOf(infoBean.getTotalMinute()));
        // Only the exact country code "CN" picks the Chinese summary; any other country, or none,
        // gets English.
        if ("CN".equals(Locale.getDefault().getCountry())) {
            mSummaryText.setText(infoBean.getSummaryCN());
        } else {
            mSummaryText.setText(infoBean.getSummaryEN());
        }
    }

    public void setBackgroundColor(int color) {
        mRootView.setBackgroundColor(color);
    }
}
