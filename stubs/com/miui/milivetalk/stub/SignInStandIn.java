// Stand-in for the account app's sign-in: the "com.xiaomi" account, its user data and "backcallapi" token, the login broadcast.
package com.miui.milivetalk.stub;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.UUID;

public class SignInStandIn {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Signs userId in as the account app does: the account, its user data and token are stored
     * and the login broadcast goes out while its sign-in screen is open. An AccountManager.addAccount
     * the app is waiting on (under Robolectric, ShadowAccountManager's pending one) completes only
     * when that screen closes, after the app has handled the broadcast and its threads have run
     * what it started (the token fetch). It fails unless the test registered the "com.xiaomi"
     * authenticator with shadowOf(accountManager).addAuthenticator("com.xiaomi").
     */
    @SuppressWarnings("unchecked")
    public static Account signIn(Context context, String userId, String nickName, String avatarUrl) {
        AccountManager am = AccountManager.get(context);
        Account account = new Account(userId, "com.xiaomi");
        String cUserId = UUID.randomUUID().toString().replace("-", "");
        String serviceToken = UUID.randomUUID().toString().replace("-", "");
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        String ssecurity = Base64.encodeToString(key, Base64.NO_WRAP);

        AccountManagerFuture<Bundle> waiting = null;
        try {
            Object shadow = shadowOf(am);
            Field pending = shadow.getClass().getDeclaredField("pendingAddFuture");
            pending.setAccessible(true);
            waiting = (AccountManagerFuture<Bundle>) pending.get(null);
            pending.set(null, null); // kept until the sign-in screen closes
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
        if (waiting != null) {
            closeSignInScreen(waiting, account);
        }
        return account;
    }

    private static void closeSignInScreen(AccountManagerFuture<Bundle> waiting, Account account) {
        try {
            Class<?> looper = Class.forName("org.robolectric.shadows.ShadowLooper");
            looper.getMethod("idleMainLooper").invoke(null); // the app handles the broadcast
            for (Looper each : (Iterable<Looper>) looper.getMethod("getAllLoopers").invoke(null)) {
                if (each != Looper.getMainLooper()) {
                    Object shadow = shadowOf(each);
                    shadow.getClass().getMethod("idle").invoke(shadow); // and runs what it queued there
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        try {
            // Completes the request; the app's callback is posted to its handler.
            Bundle result = waiting.getResult();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        } catch (Exception e) {
            // The app's callback gets the same failure.
        }
    }

    private static Object shadowOf(Object instance) throws ReflectiveOperationException {
        return Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, instance);
    }
}
