/*
 * Handles account sign-in. goToLogin asks AccountManager to add an account of the configured type,
 * and the system shows its sign-in screen from the caller's activity. LoginAccountCallback then
 * turns the finished request into a success call or into one failure code on the caller's
 * listener.
 */
package com.miui.milivetalk.utils;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;

public class LoginUtils {
    private static final String TAG = "LoginUtils";

    private LoginUtils() {
    }

    public interface OnLoginAccountListener {
        void onLoginAccountSuccess();

        /**
         * errorCode is one of Constants.Account.ADD_ACCOUNT_CANCEL, ADD_ACCOUNT_IO_ERROR and
         * ADD_ACCOUNT_AUTH_ERROR.
         */
        void onLoginAccountFailed(int errorCode);
    }

    /**
     * Maps the result of the add-account request to the listener. It runs on the main thread.
     */
    public static class LoginAccountCallback implements AccountManagerCallback<Bundle> {
        private final OnLoginAccountListener mListener;

        public LoginAccountCallback(OnLoginAccountListener listener) {
            mListener = listener;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                // The future is already done when run is called, so this returns or throws at
                // once; only whether a result arrived matters, and the bundle itself is not used.
                future.getResult();
                mListener.onLoginAccountSuccess();
            } catch (OperationCanceledException e) {
                Logger.e(TAG, e, "add account canceled");
                mListener.onLoginAccountFailed(Constants.Account.ADD_ACCOUNT_CANCEL);
            } catch (IOException e) {
                Logger.e(TAG, e, "add account io error");
                mListener.onLoginAccountFailed(Constants.Account.ADD_ACCOUNT_IO_ERROR);
            } catch (AuthenticatorException e) {
                Logger.e(TAG, e, "add account auth error");
                mListener.onLoginAccountFailed(Constants.Account.ADD_ACCOUNT_AUTH_ERROR);
            }
        }
    }

    /**
     * Asks the account app to sign in a Xiaomi account. Its sign-in screen is started from the
     * given activity.
     */
    public static void goToLogin(Activity activity, LoginAccountCallback callback) {
        // Passing the activity lets AccountManager start the sign-in screen itself; no required
        // features or options are set, and a null handler posts the callback to the main thread.
        AccountManager.get(activity).addAccount(Constants.Account.XIAOMI_ACCOUNT_TYPE,
                Constants.Account.ACCOUNT_TOKEN_TYPE, null, null, activity, callback, null);
    }
}
