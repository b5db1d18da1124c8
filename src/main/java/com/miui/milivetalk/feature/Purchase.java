/*
 * Hybrid feature that forwards four page actions (account info, send order, purchase history
 * click, go to login) to the hosting activity through PurchaseFeatureCallback. Each invoke first
 * re-resolves the activity from the request and stores it in mPurchaseCallback, and only then
 * dispatches, so every handler relies on that field having been set by the same call.
 * getAccountInfo runs in callback mode and hands the request's Callback to the activity; the other
 * actions are synchronous and reply 0.
 */
package com.miui.milivetalk.feature;

import android.app.Activity;

import com.miui.milivetalk.utils.Logger;

import java.util.Map;

import miui.hybrid.Callback;
import miui.hybrid.HybridFeature;
import miui.hybrid.NativeInterface;
import miui.hybrid.Request;
import miui.hybrid.Response;

public class Purchase implements HybridFeature {
    private static final String TAG = "PurchaseFeature";

    private static final String ACTION_GET_ACCOUNT_INFO = "getAccountInfo";
    private static final String ACTION_SEND_ORDER= "sendOrder";
    private static final String ACTION_ON_CLICK_PURCHASE_HISTORY = "onClickPurchaseHistory";
    private static final String ACTION_GO_TO_LOGIN_PAGE = "goToLoginPage";

    public static interface PurchaseFeatureCallback {
        void onJSGetAccountInfo(Callback callback);

        void onJsSendOrder(final long productId);

        void onJsClickPurchaseHistory();

        void onJsGoToLoginPage();
    }

    /**
     * Overwritten on each invoke whose activity implements the callback. It is read only by the
     * handlers, after getNativeInterface has returned true.
     */
    private PurchaseFeatureCallback mPurchaseCallback;

    @Override
    public void setParams(Map<String, String> params) {

    }

    @Override
    public Mode getInvocationMode(Request request) {
        String action = request.getAction();
        // This must agree with the null Response from invokeGetAccountInfo: in callback mode the
        // reply goes through the Callback, not through the return value.
        if (ACTION_GET_ACCOUNT_INFO.equals(action)) {
            return Mode.CALLBACK;
        }
        return Mode.SYNC;
    }

    @Override
    public Response invoke(Request request) {
        String action = request.getAction();
        Logger.i(TAG, "invoke action: %s", action);

        Response response;
        // A missing native interface, a missing activity, or an activity that does not implement
        // PurchaseFeatureCallback all give 204 before the action is looked at, even for unknown
        // actions.
        if (!getNativeInterface(request)) {
            response = new Response(204, "request no native interface");
        } else if (ACTION_GET_ACCOUNT_INFO.equals(action)) {
            response = invokeGetAccountInfo(request);
        } else if (ACTION_SEND_ORDER.equals(action)) {
            response = invokeSendOrder(request);
        } else if (ACTION_ON_CLICK_PURCHASE_HISTORY.equals(action)) {
            response = invokeOnClickPurchaseHistory();
        } else if (ACTION_GO_TO_LOGIN_PAGE.equals(action)) {
            response = invokeGoToLoginPage(request);
        } else {
            Logger.w(TAG, "invoke can't handle action: %s", action);
            response = new Response(204, "no such action");
        }
        return response;
    }

    private boolean getNativeInterface(Request request) {
        NativeInterface nativeInterface = request.getNativeInterface();
        if (nativeInterface == null) {
            Logger.w(TAG, "getNativeInterface nativeInterface is null");
            return false;
        }

        Activity activity = nativeInterface.getActivity();
        if (activity == null) {
            Logger.w(TAG, "getNativeInterface activity is null");
            return false;
        }

        if (activity instanceof PurchaseFeatureCallback) {
            mPurchaseCallback = (PurchaseFeatureCallback)activity;
            return true;
        }
        Logger.w(TAG, "getNativeInterface no native interface");
        return false;
    }

    private Response invokeSendOrder(Request request) {
        String raw = request.getRawParams();
        Logger.d(TAG, "invokeSendOrder():raw:" + raw);
        // The raw params must be the bare product id as decimal text, so 1024 becomes 1024L; no
        // JSON wrapper is parsed.
        mPurchaseCallback.onJsSendOrder(Long.parseLong(raw));
        return new Response(0);
    }

    private Response invokeGetAccountInfo(Request request) {
        mPurchaseCallback.onJSGetAccountInfo(request.getCallback());
        // There is no synchronous response; the activity holds the Callback and replies through
        // it.
        return null;
    }

    private Response invokeOnClickPurchaseHistory() {
        mPurchaseCallback.onJsClickPurchaseHistory();
        return new Response(0);
    }

    private Response invokeGoToLoginPage(Request request) {
        Logger.d(TAG, "invokeGoToLoginPage()");
        mPurchaseCallback.onJsGoToLoginPage();
        return new Response(0);
    }
}
