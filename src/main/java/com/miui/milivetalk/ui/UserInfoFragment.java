/*
 * Shows the account page: a list whose header carries account, switch and banner views, a top view
 * with remaining minutes, and action-bar buttons. onViewCreated builds the views once. Each
 * onResume either hands control to the host HomeActivity's activation page, or refreshes the
 * header and shows cached remaining minutes before requesting fresh call info over HTTP. A
 * response with an OK error code is kept in mCallInfoBean, pushed into the top view and header,
 * used to recolour the page, and written back to LivetalkSystem and shared preferences so the next
 * resume starts from it. At most one request is outstanding: it is cancelled before a new one
 * starts and in onDestroy.
 */
package com.miui.milivetalk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miui.milivetalk.R;
import com.miui.milivetalk.analytics.MiStatHelper;
import com.miui.milivetalk.http.CallInfoBean;
import com.miui.milivetalk.http.RequestWrapper;
import com.miui.milivetalk.support.LivetalkSystem;
import com.miui.milivetalk.ui.userInfo.UserInfoListAdapter;
import com.miui.milivetalk.ui.userInfo.UserInfoListHeader;
import com.miui.milivetalk.ui.userInfo.UserInfoTopView;
import com.miui.milivetalk.utils.Constants;
import com.miui.milivetalk.utils.LivetalkUtils;
import com.miui.milivetalk.utils.Logger;
import com.miui.milivetalk.utils.SharedPrefUtil;
import com.miui.milivetalk.utils.UiUtils;
import com.miui.milivetalk.view.VerticalMotionLayout;

import miui.app.Fragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserInfoFragment extends Fragment implements View.OnClickListener{
    public static final String TAG = "UserInfoFragment";
    private UserInfoListHeader mUserInfoListHeader;
    private UserInfoListAdapter mListAdapter;
    private UserInfoTopView mUserInfoTopView;
    private ListView mListView;
    /**
     * Pending call-info request, or null; kept so it can be cancelled before a new request starts
     * and when the fragment is destroyed.
     */
    private Call<CallInfoBean> mLivetalkCallInfoCall;

    /**
     * Colour currently applied to the top view and purchase button. It starts as the resource
     * colour read in onViewCreated and is compared with each server colour, so an unchanged colour
     * skips redrawing.
     */
    private int mBackgroundColor;
    private View mActionButton;

    /**
     * Last accepted server response. It stays null until a response arrives with an OK error code,
     * and the top-view click depends on that.
     */
    private CallInfoBean mCallInfoBean;
    /**
     * Host activity captured in onAttach; used for analytics, for the application context and for
     * the cast to HomeActivity.
     */
    private Activity mActivity;

    public static UserInfoFragment newInstance() {
        return new UserInfoFragment();
    }

    public UserInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_userinfo, container , false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The header is inflated without a parent and added before setAdapter, so it scrolls as
        // the list's first row.
        View listHeaderView = View.inflate(getActivity(), R.layout.user_info_list_header, null);
        mUserInfoListHeader = new UserInfoListHeader(listHeaderView);

        mListView = (ListView) view.findViewById(R.id.user_info_list_view);
        mListView.addHeaderView(listHeaderView);
        mListAdapter = new UserInfoListAdapter(getActivity());
        mListView.setAdapter(mListAdapter);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        VerticalMotionLayout motionLayout = (VerticalMotionLayout) view
                .findViewById(R.id.user_info_motion_layout);
        motionLayout.setMotionView(mListView);
        motionLayout.setTranslationMax();

        mUserInfoTopView = new UserInfoTopView(view.findViewById(R.id.user_info_top_view));

        view.findViewById(R.id.action_bar_back).setOnClickListener(this);
        view.findViewById(R.id.action_bar_settings).setOnClickListener(this);
        view.findViewById(R.id.user_info_top_view).setOnClickListener(this);
        view.findViewById(R.id.action_button_container).setOnClickListener(this);
        mActionButton = view.findViewById(R.id.action_button_purchase);
        mActionButton.setOnClickListener(this);

        mBackgroundColor = getResources().getColor(R.color.home_page_userInfo_bg);
    }

    @Override
    public void onResume() {
        super.onResume();
        MiStatHelper.recordPageStart(mActivity, "userinfoPage");
        // Runs on every resume, so returning from another screen re-checks activation and
        // refreshes the data.
        if (LivetalkUtils.needActivate(mActivity.getApplicationContext())) {
            loadActivatePage();
        } else {
            setupUserInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MiStatHelper.recordPageEnd();
    }

    @Override
    public void onDestroy() {
        // Cancels any pending request before the fragment is torn down, so no request is left
        // running for a destroyed fragment.
        cancelRequestRemainCallInfoCall();
        super.onDestroy();
    }

    private void cancelRequestRemainCallInfoCall() {
        if (mLivetalkCallInfoCall != null) {
            mLivetalkCallInfoCall.cancel();
            mLivetalkCallInfoCall = null;
        }
    }

    private void loadActivatePage() {
        if (mActivity instanceof HomeActivity) {
            ((HomeActivity) mActivity).loadActivateFragment();
        }
    }

    private void setupUserInfo() {
        mUserInfoListHeader.refreshView();
        updateCallerInfo();
    }

    /**
     * this method will update livetalk phone caller's information, such as remain minutes
     */
    private void updateCallerInfo() {
        // show the last time caller infos
        Context context = mActivity.getApplicationContext();
        // LivetalkSystem holds the total minutes written by updateCallInfoSettings, so this value
        // reflects the last accepted response until the request below succeeds.
        mUserInfoTopView.updateRemainMinutes(LivetalkSystem.getRemainMins(context));

        // request remain minutes http request
        cancelRequestRemainCallInfoCall();
        // Cancelling first keeps a single request in flight when onResume runs again before an
        // earlier response has arrived.
        mLivetalkCallInfoCall = RequestWrapper
                .requestCallInfo(LivetalkUtils.getFromView(), new Callback<CallInfoBean>() {
                    @Override
                    public void onResponse(Call<CallInfoBean> call,
                            Response<CallInfoBean> response) {
                        Logger.v(TAG, "request call info onResponse: %s.", response.raw().toString());
                        // Responses that are not successful are only logged, and the cached values
                        // stay on screen.
                        if (response.isSuccessful()) {
                            onRequestCallInfoSuccess(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<CallInfoBean> call, Throwable t) {
                        Logger.e(TAG, t, "request call info onFailure: ");
                    }
                });
    }

    private void onRequestCallInfoSuccess(CallInfoBean callInfoBean) {
        // A body with any other error code is ignored, leaving mCallInfoBean and the cached
        // settings as they were.
        if (callInfoBean != null && callInfoBean.getErrCode() == Constants.HTTP.ERROR_CODE_OK) {
            mCallInfoBean = callInfoBean;
            mUserInfoTopView.setData(callInfoBean);
            mUserInfoListHeader.setData(callInfoBean);
            setBackgroundColor(mCallInfoBean.getColor());
            updateCallInfoSettings(callInfoBean);
        }
    }

    private void updateCallInfoSettings(CallInfoBean callInfoBean) {
        Context context = mActivity.getApplicationContext();
        // Persists the response so updateCallerInfo can show the total minutes on the next resume
        // without waiting. The time-limit minutes go to shared preferences under their own key.
        LivetalkSystem.setInternalDialAvaiable(context, callInfoBean.getHomeCallStatus());
        LivetalkSystem.setRemainMins(context, callInfoBean.getTotalMinute());
        LivetalkSystem.setInternationalDialAvaiable(context, callInfoBean.getInternationalCallStatus());
        LivetalkSystem.setInternationalRemainMins(context, callInfoBean.getInternationMinute());
        LivetalkSystem.setLivetalkServiceStatus(context, callInfoBean.getLivetalkServiceStatus());

        SharedPrefUtil.putInt(context, "cached_remain_deadline_mins",
                callInfoBean.getTimeLimitMinute());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_button_purchase:
                MiStatHelper.recordCountEvent("categoryUserInfo", "clickPurchaseEntry");
                loadPurchasePage();
                break;
            case R.id.action_bar_back:
                mActivity.finish();
                break;
            case R.id.action_bar_settings:
                MiStatHelper.recordCountEvent("categoryUserInfo", "clickSettingsEntry");
                LivetalkUtils.startLivetalkSettingsActivity(mActivity);
                break;
            case R.id.user_info_top_view:
                // Before any accepted response mCallInfoBean is null, and a total of 0 also fails
                // the check, so both cases open the purchase page. A total of 30 minutes opens the
                // remain-detail screen.
                if (mCallInfoBean != null && mCallInfoBean.getTotalMinute() > 0) {
                    startRemainDetailActivity();
                } else {
                    loadPurchasePage();
                }
            default:
                break;
        }
    }

    private void loadPurchasePage() {
        // Navigation works only when the host is HomeActivity. setBackHome(true) is set before the
        // purchase fragment loads.
        if (mActivity instanceof HomeActivity) {
            ((HomeActivity) mActivity).setBackHome(true);
            ((HomeActivity) mActivity).loadPurchaseFragment();
        }
    }

    private void setBackgroundColor(int color) {
        // If the server colour equals the current one, nothing is redrawn. Otherwise the top view
        // takes the colour, and the purchase button gets a new background built from that colour
        // with the corner radius from the dimension resource.
        if (mBackgroundColor != color) {
            mBackgroundColor = color;

            mUserInfoTopView.setBackgroundColor(mBackgroundColor);

            final int radius = getResources().getDimensionPixelSize(
                    R.dimen.introview_action_button_corner_radius);
            mActionButton.setBackground(UiUtils.generateButtonBackground(mBackgroundColor, radius));
        }
    }

    private void startRemainDetailActivity() {
        Intent intent = new Intent(getActivity(), RemainDetailActivity.class);
        startActivity(intent);
    }
}
