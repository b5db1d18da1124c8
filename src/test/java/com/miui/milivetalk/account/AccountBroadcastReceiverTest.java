/*
 * Checks how the app reacts to account changes. Signing in must set the push account and cache the
 * auth token. Sign-out must clear the push accounts, the cached token, the livetalk-use flag and
 * the notifications. accountChanged imitates the account system's broadcast and drains the main
 * looper, so the receiver has run before the next assertion. Broadcasts for another account type
 * or an unknown update type must leave state unchanged.
 */
package com.miui.milivetalk.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.miui.milivetalk.AppStart;
import com.miui.milivetalk.http.ServerRule;
import com.miui.milivetalk.stub.SignInStandIn;
import com.miui.milivetalk.support.LivetalkSystem;
import com.miui.milivetalk.utils.NotificationUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Type 1 follows an actual removal in the test below, while type 3 is expected to be ignored.
     */
    private void accountChanged(Account account, int type) {
        app.sendBroadcast(new Intent("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED")
                .putExtra("extra_update_type", type).putExtra("extra_account", account));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInSetsPushAccountAndTokenAndSignOutUndoesThem() throws Exception {
        AppStart.awaitBackgroundStart(); // a late push registration at start would set the account again
        // Cleared only after start has settled, so the sign-in below is the only source of the
        // account.
        MiPushClient.accounts().clear();
        ReflectionHelpers.setStaticField(AccountUtils.class, "mExtendedAuthToken", null); // a fresh process
        Account account = SignInStandIn.signIn(app, "1001", "Ann", null);
        shadowOf(Looper.getMainLooper()).idle();
        // The list prints exactly one entry, so an account added twice would fail here.
        assertEquals("[1001]", MiPushClient.accounts().toString());
        ServerRule.awaitCachedToken(account);
        String token = AccountManager.get(app).peekAuthToken(account, "backcallapi");
        // The stored token is split at its first comma, and the part after it must equal the
        // cached security value; for a token "abc,xyz" that is "xyz".
        assertEquals(token.substring(token.indexOf(',') + 1), AccountUtils.getCachedAuthTokenSecurity());

        // Another account type and an unknown change type are ignored.
        accountChanged(new Account("1001", "com.other"), 1);
        accountChanged(account, 3);
        assertEquals("[1001]", MiPushClient.accounts().toString());

        LivetalkSystem.setCurrentAccountUseLivetalk(app, true);
        NotificationUtils.sendOpenLivetalkNotification(app);
        AccountManager.get(app).removeAccountExplicitly(account); // the account app removes it, then tells
        // The broadcast comes after the removal, so the receiver sees an account that is already
        // gone.
        accountChanged(account, 1);
        assertTrue(MiPushClient.accounts().isEmpty());
        assertNull(AccountUtils.getCachedExtendedAuthToken());
        assertFalse(LivetalkSystem.isLivetalkUseCurrentAccount(app));
        // The open-livetalk notification posted above must be cancelled by sign-out.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
