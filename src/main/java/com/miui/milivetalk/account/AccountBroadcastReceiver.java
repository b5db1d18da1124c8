/*
 * Handles the platform broadcast sent after accounts change. It reads the update type and the
 * account from the extras, and only for accounts of type "com.xiaomi" passes the application
 * context to AccountUtils. Type 1 runs the logout path, type 2 runs the login path, and any other
 * value is only logged. Broadcasts with another action or another account type are ignored apart
 * from a log line.
 */
package com.miui.milivetalk.account;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.milivetalk.utils.Logger;

public class AccountBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "AccountBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "onReceive: %s.", intent);
        if (intent != null
                && TextUtils.equals(intent.getAction(), "android.accounts.LOGIN_ACCOUNTS_POST_CHANGED")) {
            // A missing extra yields -1, which falls through to the unknown-type branch.
            int type = intent.getIntExtra("extra_update_type", -1);
            Account account = intent.getParcelableExtra("extra_account");
            if (account != null && TextUtils.equals(account.type, "com.xiaomi")) {
                // The application context is passed on because AccountUtils keeps it in handler
                // messages that run long after this receiver call returns.
                context = context.getApplicationContext();
                if (type == 1) {
                    AccountUtils.onXiaomiAccountLogout(context, account);
                } else if (type == 2) {
                    AccountUtils.onXiaomiAccountLogin(context, account);
                } else {
                    Logger.w(TAG, "Xiaomi account changed, but unknown type: %d.", type);
                }
            } else {
                Logger.d(TAG, "It isn't a xiaomi account changed.");
            }
        }
    }
}
