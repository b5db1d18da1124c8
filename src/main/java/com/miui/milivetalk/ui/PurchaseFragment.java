/*
 * Hosts a hybrid web charge page and carries out the purchase steps its script asks for. The
 * script entry points lead to login, livetalk account creation or order creation, and a buying
 * path reaches requestSendOrder once login and account creation succeed. A created order is handed
 * to the payment activity through PayUtil; the result comes back through onActivityResult to
 * onMiPayResult, which confirms success and asks HomeActivity to load the user info fragment. The
 * two Retrofit calls and the progress dialog are shared state: starting a request cancels the
 * previous one of its kind, and onDestroy cancels both. mActivity is set in onAttach and cleared
 * in onDetach, so callbacks check it before touching the UI.
 */
package com.miui.milivetalk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.MiuiConfiguration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.miui.milivetalk.R;
import com.miui.milivetalk.account.AccountUtils;
import com.miui.milivetalk.account.XiaomiAccount;
import com.miui.milivetalk.analytics.MiStatHelper;
import com.miui.milivetalk.feature.Purchase;
import com.miui.milivetalk.http.AccountInfoBean;
import com.miui.milivetalk.http.CreateOrderBean;
import com.miui.milivetalk.http.RequestWrapper;
import com.miui.milivetalk.pay.PayUtil;
import com.miui.milivetalk.support.LivetalkSystem;
import com.miui.milivetalk.utils.Constants;
import com.miui.milivetalk.utils.HttpUtils;
import com.miui.milivetalk.utils.LivetalkUtils;
import com.miui.milivetalk.utils.Logger;
import com.miui.milivetalk.utils.LoginUtils;
import com.miui.milivetalk.utils.ShortCutUtil;
import com.miui.milivetalk.web.BaseHybridFragment;

import java.net.URLEncoder;

import miui.hybrid.Callback;
import miui.hybrid.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class PurchaseFragment extends BaseHybridFragment implements Purchase.PurchaseFeatureCallback {
    private static final String TAG = "PurchaseFragment";
    /**
     * Non-null only between onAttach and onDetach; the login, network and payment callbacks test
     * it to skip UI work after detaching.
     */
    private Activity mActivity;
    /**
     * Pending account-creation request, kept so that a newer request or onDestroy can cancel it.
     */
    private Call<AccountInfoBean> mCreateAccountCall;
    /**
     * Pending order-creation request, kept so that a newer order or onDestroy can cancel it.
     */
    private Call<CreateOrderBean> mCreateOrderCall;
    /**
     * Created lazily and reused for both the order and the account loading messages.
     */
    private ProgressDialog mProgressDialog;

    public static PurchaseFragment newInstance() {
        return new PurchaseFragment();
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purchase, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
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

    @Override
    public void onResume() {
        super.onResume();
        // Paired with recordPageEnd in onPause, so each visible stretch of the page is recorded
        // once.
        MiStatHelper.recordPageStart(mActivity, "purchasePage");
    }

    @Override
    public void onPause() {
        super.onPause();
        MiStatHelper.recordPageEnd();
    }

    @Override
    public void onDestroy() {
        // Pending calls are cancelled and the loading dialog closed before super.onDestroy() so
        // their callbacks do not run against a destroyed fragment.
        cancelCreateOrderCall();
        cancelCreateAccountCall();
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onDetach() {

        // Cleared before super.onDetach so late callbacks see null and leave the UI alone.
        mActivity = null;
        super.onDetach();
    }

    /**
     * Nulling after cancel makes a repeat call a no-op; the cancelled call's onFailure sees
     * isCanceled() and stays silent.
     */
    private void cancelCreateOrderCall() {
        if (mCreateOrderCall != null) {
            mCreateOrderCall.cancel();
            mCreateOrderCall = null;
        }
    }

    private void cancelCreateAccountCall() {
        if (mCreateAccountCall != null) {
            mCreateAccountCall.cancel();
            mCreateAccountCall = null;
        }
    }

    @Override
    protected String getWebUrl() {
        Logger.i(TAG, "getWebUrl");
        Context appcontext = mActivity.getApplicationContext();
        int fromView = LivetalkUtils.getFromView();
        String cUserId = AccountUtils.getCUserId();
        if (cUserId == null) {
            cUserId = "";
        }
        String serviceToken = AccountUtils.getCachedAuthTokenServiceToken();
        if (serviceToken == null) {
            serviceToken = "";
        }
        String countryCode = LivetalkUtils.getCountryCode(appcontext);
        int scaleMode = MiuiConfiguration.getScaleMode();

        return String.format("https://api.service.example/chargePage/v7/index/?fromView=%s&cUserId=%s&serviceToken=%s&lang=%s&font=%s",
                fromView,
                URLEncoder.encode(cUserId),
                URLEncoder.encode(serviceToken),
                countryCode, scaleMode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i(TAG, "onActivityResult %s", requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only the payment request code is handled here; other codes go only to the superclass.
        if (requestCode == PayUtil.PARAMS.PAY_REQUEST) {
            onMiPayResult(resultCode);
        }
    }

    /**
     * Success needs RESULT_OK and an attached activity. It then shows a toast, offers a
     * home-screen shortcut if none exists, and casts the host to HomeActivity to load the user
     * info fragment, so the host must be a HomeActivity.
     */
    private void onMiPayResult(int resultCode) {
        MiStatHelper.recordCountEvent("categoryPurchase", "miPayResult");
        // The event is recorded once without a value and once more with 1 for success or 0
        // otherwise.
        if (resultCode == Activity.RESULT_OK && mActivity != null) {
            Toast.makeText(mActivity, R.string.purchase_success_toast, Toast.LENGTH_SHORT).show();
            MiStatHelper.recordCountEvent("categoryPurchase", "miPayResult", 1L);
            if (!ShortCutUtil.isShortcutExist(mActivity)) {
                ShortCutUtil.showAddShortcutDialog(mActivity);
            }
            ((HomeActivity) mActivity).loadUserInfoFragment();
        } else {
            MiStatHelper.recordCountEvent("categoryPurchase", "miPayResult", 0L);
        }
    }

    /**
     * The dialog is cancelable, so the user can close it with back, but that does not cancel the
     * running request.
     */
    private void showProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
        }
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    /**
     * Only dismisses the dialog; the object stays for reuse by the next showProgressDialog.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Answers the page with status 0 and a JSON object of nickname, user id, cUserId, token and
     * avatar URL when an account exists. With no account, or if a put throws, status stays 200 and
     * the data object is empty or only partly filled.
     */
    public void onJSGetAccountInfo(Callback miuiJSCallback)
    {
        Logger.i(TAG, "onJSGetAccountInfo");
        int status = 200;
        JSONObject data = new JSONObject();
        Context appcontext = getActivity().getApplicationContext();
        XiaomiAccount account = AccountUtils.getXiaomiAccount(appcontext);
        if (account != null)
        {
            String nickName = account.getNickName();
            String avatarAddress = account.getAvatarUrl();
            String miId = account.getUserId();
            try {
                data.put(ACCOUNT_JSON.DATA_KEY_NICKNAME, nickName);
                data.put(ACCOUNT_JSON.DATA_KEY_MIID, miId);
                data.put(ACCOUNT_JSON.DATA_KEY_CUSER_ID, AccountUtils.getCUserId());
                data.put(ACCOUNT_JSON.DATA_KEY_TOKEN, AccountUtils.getCachedAuthTokenServiceToken());
                data.put(ACCOUNT_JSON.DATA_KEY_AVATAR_URL, avatarAddress);
                status = 0;
            } catch (JSONException e) {
                Logger.e(TAG, e, "onJSGetAccountInfo()");
            }
        }
        miuiJSCallback.callback(new Response(status, data));
    }

    /**
     * Chooses one of three routes. With no account it logs in, then creates the account and
     * orders. An activated account orders at once. A logged-in account that is not activated first
     * creates the livetalk account, then orders. Activation is checked only when an account
     * exists.
     */
    public void onJsSendOrder(final long productId) {
        Logger.i(TAG, "javascript interface sendOrder");
        MiStatHelper.recordCountEvent("categoryPurchase", "clickPurchaseProductOrder");
        Context context = mActivity.getApplicationContext();
        XiaomiAccount xiaomiAccount = AccountUtils.getXiaomiAccount(context);
        boolean isActivated = false;
        if (xiaomiAccount != null) {
            isActivated = LivetalkSystem.isActivatedWithCurrentAccount(context);
        }
        if (xiaomiAccount == null) {
            MiStatHelper.recordCountEvent("categoryPurchase", "clickPurchaseToLogin");
            loginAndCreateAccount(true, productId);
        } else if (isActivated) {
            // requestSendOrder shows a ProgressDialog, so it is run on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestSendOrder(productId, 1);
                }
            });

        } else {
            // Logged in but not activated for this account, so the livetalk account is created
            // first and the order follows. It shows a ProgressDialog too, so it is posted as well.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createLivetalkAccount(true, productId);
                }
            });
        }
    }

    public void onJsGoToLoginPage() {
        Logger.i(TAG, "javascript interface loginAndCreateAccount");
        MiStatHelper.recordCountEvent("categoryPurchase", "clickLoginEntry");
        // isBuy is false, so after login and account creation no order is sent; the productId of 0
        // is never used.
        loginAndCreateAccount(false, 0);
    }

    public void onJsClickPurchaseHistory() {
        Logger.i(TAG, "javascript interface onClickPurchaseHistory");
        LivetalkUtils.startPurchaseHistoryActivity(mActivity);
        MiStatHelper.recordCountEvent("categoryPurchase", "clickPurchaseHistoryEntry");
    }

    /**
     * Passes this fragment, not the activity, to PayUtil; onActivityResult here handles
     * PAY_REQUEST.
     */
    private void cashPay(String order) {
        Logger.i(TAG, "cashPay");
        PayUtil.startMiPayActivity(this, order);
    }


    /**
     * Shows the loading dialog, then asks the server to create an order for the product with the
     * entry point, count, request id and country code. An HTTP error records its status code, and
     * a transport failure records -1; both show the generic failure toast.
     */
    private void requestSendOrder(long productId, int count) {
        Logger.i(TAG, "requestSendOrder");
        showProgressDialog(getString(R.string.loading_order));
        MiStatHelper.recordCountEvent("categoryPurchase", "purchaseProduct", productId);
        int from = LivetalkUtils.getFromView();
        // Wall-clock milliseconds serve as the request id.
        long requestId = System.currentTimeMillis();
        String countryCode = LivetalkUtils.getCountryCode(mActivity.getApplicationContext());
        // Any earlier order request is cancelled, so only the newest response acts.
        cancelCreateOrderCall();
        this.mCreateOrderCall = RequestWrapper.requestCreateOrder(from, productId, count, requestId, countryCode, new retrofit2.Callback<CreateOrderBean>() {
            @Override
            public void onResponse(Call<CreateOrderBean> call, retrofit2.Response<CreateOrderBean> response) {
                Logger.v(TAG, "request create order onResponse: %s.", response.raw().toString());
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    onCreateOrderSuccess(response.body());
                } else {
                    MiStatHelper.recordCountEvent("categoryPurchase", "purchaseProductOrder", response.code());
                    onCreateOrderFailed(null);
                }
            }

            @Override
            public void onFailure(Call<CreateOrderBean> call, Throwable t) {
                Logger.e(TAG, t, "request create order onFailure: ");
                // A call cancelled for a newer order or for the page's end reports nothing.
                if (!call.isCanceled()) {
                    MiStatHelper.recordCountEvent("categoryPurchase", "purchaseProductOrder", -1L);
                    dismissProgressDialog();
                    onCreateOrderFailed(null);
                }
            }
        });
        // If RequestWrapper returned no call, no callback will ever close the dialog, so it is
        // closed here.
        if (this.mCreateOrderCall == null) {
            dismissProgressDialog();
        }
    }

    /**
     * On login success, if the fragment is still attached, it creates the livetalk account and
     * passes isBuy and productId along. A failure records 0, and errorCode 0 records an extra -1
     * event.
     */
    private void loginAndCreateAccount(final boolean isBuy, final long productId) {
        LoginUtils.goToLogin(getActivity(), new LoginUtils.LoginAccountCallback(new LoginUtils.OnLoginAccountListener() {
            public void onLoginAccountSuccess() {
                MiStatHelper.recordCountEvent("categoryPurchase", "addMiAccount", 1L);
                if (mActivity != null) {
                    createLivetalkAccount(isBuy, productId);
                }
            }

            public void onLoginAccountFailed(int errorCode) {
                MiStatHelper.recordCountEvent("categoryPurchase", "addMiAccount", 0L);
                if (errorCode == 0) {
                    MiStatHelper.recordCountEvent("categoryPurchase", "addMiAccount", -1L);
                }
            }
        }));
    }



    /**
     * Success needs both a successful HTTP response and ERROR_CODE_OK in the body. Every other
     * outcome goes to onCreateLivetalkAccountFailed, which only closes the dialog.
     */
    private void createLivetalkAccount(final boolean isBuy, final long productId) {
        Logger.i(TAG, "createLivetalkAccount");
        MiStatHelper.recordCountEvent("categoryPurchase", "addLivetalkAccount");
        showProgressDialog(getString(R.string.creating_account));
        cancelCreateAccountCall();
        mCreateAccountCall = RequestWrapper.requestCreateAccount(mActivity, new retrofit2.Callback<AccountInfoBean>() {
            @Override
            public void onResponse(Call<AccountInfoBean> call, retrofit2.Response<AccountInfoBean> response) {
                Logger.v(TAG, "request create account onResponse: %s.", response.raw().toString());
                if (response.isSuccessful()) {
                    AccountInfoBean bean = response.body();
                    if (bean.getErrCode() == Constants.HTTP.ERROR_CODE_OK) {
                        onCreateLivetalkAccountSuccess(bean.getMiId(), isBuy, productId);
                        return;
                    }
                }
                onCreateLivetalkAccountFailed();
            }

            @Override
            public void onFailure(Call<AccountInfoBean> call, Throwable t) {
                Logger.e(TAG, t, "request create account onFailure: ");
                // A call cancelled for a newer one or for the page's end reports nothing.
                if (!call.isCanceled()) {
                    onCreateLivetalkAccountFailed();
                }
            }
        });
        // No call means no callback, so the failure handling runs at once and closes the dialog.
        if (this.mCreateAccountCall == null) {
            onCreateLivetalkAccountFailed();
        }
    }

    /**
     * The dialog is closed even when the activity is gone; the remaining steps need a live,
     * non-finishing HomeActivity.
     */
    private void onCreateLivetalkAccountSuccess(String miID, boolean isBuy, long productId) {

        dismissProgressDialog();
        if (mActivity != null && !mActivity.isFinishing()) {
            ((HomeActivity) mActivity).setBackHome(true);
            AccountUtils.onCreateLivetalkAccountSuccess(mActivity, miID);
            // Reloads the hybrid page after the new account is stored, and before any order is
            // requested.
            mHybridView.reload();

            if (isBuy) {
                requestSendOrder(productId, 1);
            }
        }
    }

    private void onCreateLivetalkAccountFailed() {
        dismissProgressDialog();
    }

    /**
     * Records the body's errCode, then sends an OK order on to payment. Otherwise it shows the
     * server's message when HttpUtils treats the code as custom, and the generic text when it does
     * not. Once the fragment is detached, nothing happens.
     */
    private void onCreateOrderSuccess(CreateOrderBean orderBean) {
        if (mActivity != null) {
            int errCode = orderBean.getErrCode();
            MiStatHelper.recordCountEvent("categoryPurchase", "purchaseProductOrder", errCode);
            if (errCode == Constants.HTTP.ERROR_CODE_OK) {
                dismissProgressDialog();
                sendOrder(orderBean.getOrder());
                return;
            }
            if (HttpUtils.isCustomError(errCode)) {
                onCreateOrderFailed(orderBean.getErrMsg());
            } else {
                onCreateOrderFailed(null);
            }
        }
    }

    private void sendOrder(String order) {
        cashPay(order);
    }

    /**
     * A null or empty tip falls back to the send_order_failed string.
     */
    private void onCreateOrderFailed(String tip) {
        if (mActivity != null) {
            String showMessage = (tip == null || tip.isEmpty()) ? getString(R.string.send_order_failed) : tip;
            Toast.makeText(mActivity, showMessage, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Keys of the JSON object that onJSGetAccountInfo returns to the page.
     */
    public interface ACCOUNT_JSON {
        public static final String DATA_KEY_AVATAR_URL = "avatarAddress";
        public static final String DATA_KEY_CUSER_ID = "cUserId";
        public static final String DATA_KEY_MIID = "miId";
        public static final String DATA_KEY_NICKNAME = "nickName";
        public static final String DATA_KEY_TOKEN = "serviceToken";
    }

}
