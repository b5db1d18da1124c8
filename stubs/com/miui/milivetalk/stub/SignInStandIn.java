// Stand-in for the account app's sign-in: the "com.xiaomi" account, its user data and "backcallapi" token, the login broadcast.
package com.miui.milivetalk.stub;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.UUID;

public class SignInStandIn {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Signs userId in as the account app does. Under Robolectric the account goes in through
     * ShadowAccountManager.addAccount(Account), which also completes an AccountManager.addAccount
     * the app is waiting on (that one fails unless the test registered the "com.xiaomi"
     * authenticator with shadowOf(accountManager).addAuthenticator("com.xiaomi")).
     */
    public static Account signIn(Context context, String userId, String nickName, String avatarUrl) {
        AccountManager am = AccountManager.get(context);
        Account account = new Account(userId, "com.xiaomi");
        String cUserId = UUID.randomUUID().toString().replace("-", "");
        String serviceToken = UUID.randomUUID().toString().replace("-", "");
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        String ssecurity = Base64.encodeToString(key, Base64.NO_WRAP);

        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, am);
            shadow.getClass().getMethod("addAccount", Account.class).invoke(shadow, account);
        } catch (ReflectiveOperationException e) {
            am.addAccountExplicitly(account, null, null);
        }
        am.setUserData(account, "acc_user_name", nickName);
        am.setUserData(account, "acc_avatar_url", avatarUrl);
        am.setUserData(account, "encrypted_user_id", cUserId);
        am.setAuthToken(account, "backcallapi", serviceToken + "," + ssecurity);
        ServerStandIn.addUser(cUserId, serviceToken, ssecurity, userId);

        Intent intent = new Intent("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED");
        intent.putExtra("extra_update_type", 2);
        intent.putExtra("extra_account", account);
        context.sendBroadcast(intent);
        return account;
    }
}
