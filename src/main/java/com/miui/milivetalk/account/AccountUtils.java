/*
 * Holds process-wide static state for the signed-in Xiaomi account: a snapshot of the first
 * "com.xiaomi" account with its nickname and avatar, an encrypted user id, and a cached extended
 * auth token. A login hands the account to PushManager and queues a token fetch on a background
 * HandlerThread. That thread re-reads the account, asks AccountManager for the "backcallapi"
 * token, caches its parsed form and queues itself again a day later. A logout unsets the push
 * account, invalidates and drops the token, and turns off the livetalk flags and notification. The
 * cached getters lock on the class, so they see what the writers last stored.
 */
package com.miui.milivetalk.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.miui.livetalk.phone.call.CallSettingsUtil;
import com.miui.milivetalk.LivetalkApplication;
import com.miui.milivetalk.push.PushManager;
import com.miui.milivetalk.support.LivetalkSystem;
import com.miui.milivetalk.utils.ActivateUtil;
import com.miui.milivetalk.utils.Logger;
import com.miui.milivetalk.utils.NotificationUtils;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;

import java.io.IOException;

public class AccountUtils {

    private static final String TAG = "AccountUtils";

    /**
     * Rebuilt by every getXiaomiAccount call and set to null when no account is found; the getters
     * below return null until it has been built.
     */
    private static XiaomiAccount mXiaomiAccount;
    /**
     * Written by the handler thread after a successful fetch and cleared on logout.
     */
    private static ExtendedAuthToken mExtendedAuthToken;
    /**
     * Kept so unregisterAccountReceiver can pass the same instance that was registered.
     */
    private static BroadcastReceiver mAccountReceiver;
    /**
     * Created on the first refresh and not quit here; every token fetch runs in turn on its
     * looper.
     */
    private static HandlerThread mAccountHandlerThread;
    private static AccountHandler mAccountHandler;
    /**
     * Once set, it is only overwritten, never cleared, so it can outlive the account snapshot.
     */
    private static String sCUserId;

    public static void registerAccountReceiver(Context context) {
        Logger.i(TAG, "registerAccountReceiver");

        if (mAccountReceiver == null) {
            mAccountReceiver = new AccountBroadcastReceiver();
        }
        IntentFilter intentFilter = new IntentFilter(
                "android.accounts.LOGIN_ACCOUNTS_POST_CHANGED");
        // Android requires the receiver to be unregistered through the same context it was
        // registered with.
        context.registerReceiver(mAccountReceiver, intentFilter);
    }

    public static void unregisterAccountReceiver(Context context) {
        Logger.i(TAG, "unregisterAccountReceiver");

        if (mAccountReceiver != null) {
            context.unregisterReceiver(mAccountReceiver);
            mAccountReceiver = null;
        }
    }

    public static void onXiaomiAccountLogin(Context context, Account account) {
        Logger.i(TAG, "setUserAccount");
        // The push account is set first; the token refresh that follows only queues work and
        // returns at once.
        PushManager.setUserAccount(context, account);
        refreshCachedExtendedAuthToken(context);
    }

    public static void onXiaomiAccountLogout(Context context, Account account) {
        Logger.i(TAG, "unsetUserAccount");
        PushManager.unsetUserAccount(context, account);
        // Invalidates the token for the account the broadcast names and drops the cached one.
        invalidateAuthToken(context, account);

        // Marks the current account as not using livetalk and stops the open-livetalk notification
        // from being sent or shown.
        LivetalkSystem.setCurrentAccountUseLivetalk(context, false);
        CallSettingsUtil.setSendOpenLivetalkNotification(context, false);
        NotificationUtils.cancelOpenLivetalkNotification(context);
    }

    /**
     * Takes index 0 when several Xiaomi accounts exist; an IllegalArgumentException from
     * AccountManager is treated as no account, which clears the snapshot.
     */
    public static XiaomiAccount getXiaomiAccount(Context context) {
        Logger.d(TAG, "getXiaomiAccount");

        Account account = null;
        AccountManager am = null;
        try {
            am = AccountManager.get(context);
            Account[] accounts = am.getAccountsByType("com.xiaomi");
            if (accounts.length > 0)
                account = accounts[0];
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, e, "getXiaomiAccount failed: ");
        }

        // Same lock as the synchronized getters, so they never see a half-built snapshot.
        synchronized (AccountUtils.class) {
            if (account == null) {
                Logger.w(TAG, "getXiaomiAccount account is null");
                mXiaomiAccount = null;
            } else {
                // am is non-null here because account is only assigned after AccountManager.get
                // succeeded.
                String userName = am.getUserData(account, "acc_user_name");
                String avatarUrl = am.getUserData(account, "acc_avatar_url");
                mXiaomiAccount = new XiaomiAccount(account.name, account.type, userName, avatarUrl);

                try {
                    // When reading this user data throws SecurityException, the id is fetched by
                    // binding the account service instead, which finishes asynchronously after
                    // this method has returned.
                    String id = am.getUserData(account, "encrypted_user_id");
                    if (id != null) {
                        sCUserId = id;
                    }
                } catch (SecurityException e) {
                    Logger.e(TAG, e, "get encrypted user id failed");
                    Intent intent = new Intent("android.intent.action.BIND_XIAOMI_ACCOUNT_SERVICE");
                    intent.setPackage("com.xiaomi.account");
                    // Copied into a local so the anonymous ServiceConnection can capture it.
                    Account finalAccount = account;
                    context.bindService(intent, new ServiceConnection() {
                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                        }

                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            com.xiaomi.accountsdk.account.IXiaomiAccountService accountService = com.xiaomi.accountsdk.account.IXiaomiAccountService.Stub.asInterface(service);
                            try {
                                // Runs on the main thread when the binding connects, so a caller
                                // of getCUserId can still see null until then.
                                sCUserId = accountService.getCUserId(finalAccount);
                            } catch (RemoteException e) {
                                Logger.e(TAG, e, "mMiAccountService.getCUserId: ");
                            }
                            // Unbinds right after the single query, so the binding lasts only for
                            // this one call.
                            context.unbindService(this);
                        }
                    }, Context.BIND_AUTO_CREATE);
                }
            }
            return mXiaomiAccount;
        }
    }

    /**
     * Fills the id lazily from the application instance; in the service-binding case the first
     * call may still return null.
     */
    public static String getCUserId() {
        if (sCUserId == null) {
            getXiaomiAccount(LivetalkApplication.getInstance());
        }
        Logger.d(TAG, "cUser id : " + sCUserId);
        return sCUserId;
    }

    synchronized public static String getUserId() {
        Logger.d(TAG, "getUserId");
        // Returns the account name, since XiaomiAccount stores the name as its user id.
        return mXiaomiAccount != null ? mXiaomiAccount.getUserId() : null;
    }

    synchronized public static String getNickName() {
        Logger.d(TAG, "getNickName");
        return mXiaomiAccount != null ? mXiaomiAccount.getNickName() : null;
    }

    synchronized public static String getAvatarAddress() {
        Logger.d(TAG, "getAvatarAddress");
        return mXiaomiAccount != null ? mXiaomiAccount.getAvatarUrl() : null;
    }

    /**
     * Null before the first successful fetch and after a logout.
     */
    synchronized public static ExtendedAuthToken getCachedExtendedAuthToken() {
        Logger.d(TAG, "getCachedExtendedAuthToken");
        return mExtendedAuthToken;
    }

    synchronized public static String getCachedAuthTokenServiceToken() {
        Logger.d(TAG, "getCachedAuthTokenServiceToken");
        return mExtendedAuthToken != null ? mExtendedAuthToken.serviceToken : null;
    }

    synchronized public static String getCachedAuthTokenSecurity() {
        Logger.d(TAG, "getCachedAuthTokenSecurity");
        return mExtendedAuthToken != null ? mExtendedAuthToken.security : null;
    }

    /**
     * On logout the account is already gone from the list, so the caller names it. The account
     * snapshot is re-read and the cached token dropped.
     */
    synchronized public static void invalidateAuthToken(Context context, Account account) {
        Logger.d(TAG, "invalidateAuthToken");

        // Refreshes the snapshot first; the nested call takes the same class lock, which Java
        // allows because the lock is reentrant.
        getXiaomiAccount(context);
        // The account from the broadcast is used, not the snapshot, because after logout the
        // snapshot is already null; if no token is cached the helper only logs.
        invalidateAuthToken(context, account, mExtendedAuthToken);
        // Dropped even when invalidation was skipped, so getters return null afterwards.
        mExtendedAuthToken = null;
    }

    synchronized public static void refreshCachedExtendedAuthToken(Context context) {
        Logger.d(TAG, "refreshCachedExtendedAuthToken");

        // Both are created under the class lock, so concurrent callers share one thread and one
        // handler.
        if (mAccountHandlerThread == null) {
            mAccountHandlerThread = new HandlerThread("AccountHandlerThread");
            mAccountHandlerThread.start();
        }
        if (mAccountHandler == null)
            mAccountHandler = new AccountHandler(mAccountHandlerThread.getLooper());

        // Each call adds its own message, and each handled message schedules another, so every
        // call starts a separate daily chain.
        mAccountHandler.sendMessage(mAccountHandler.obtainMessage(EVENT_GET_AUTH_TOKEN, context));
    }

    /**
     * Synchronized so the getters on other threads see the token written by the handler thread.
     */
    synchronized private static void cacheExtendedAuthToken(ExtendedAuthToken extendedToken) {
        Logger.d(TAG, "cacheExtendedAuthToken");
        mExtendedAuthToken = extendedToken;
    }

    private static void invalidateAuthToken(Context context, Account account, ExtendedAuthToken extendedToken) {
        if (account != null && extendedToken != null) {
            // Passes the token's plain string form so AccountManager can match the string it
            // handed out.
            AccountManager.get(context).invalidateAuthToken(account.type, extendedToken.toPlain());
        } else {
            Logger.w(TAG, "invalidateAuthToken: %s %s.", account == null, extendedToken == null);
        }
    }

    /**
     * When success to create livetalk account, take following actions.
     *
     * @param context
     * @param accountId Account id of the activated livetalk account.
     */
    public static void onCreateLivetalkAccountSuccess(Context context, String accountId) {
        LivetalkSystem.setCurrentAccountUseLivetalk(context, true);
        LivetalkSystem.setActivatedAccountId(context, accountId);
        LivetalkSystem.setLivetalkSwitchState(context, true);

        // Runs after the flags and account id are saved, so SIM activation starts with them
        // already set.
        ActivateUtil.startActivateSimCard(context);
    }

    /**
     * Runs on the HandlerThread's looper, so the blocking AccountManager calls stay off the main
     * thread.
     */
    private static class AccountHandler extends Handler {

        private static final String TAG = "AccountHandler";

        AccountHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_GET_AUTH_TOKEN:
                    // msg.obj carries the context given to refreshCachedExtendedAuthToken.
                    acquireAuthToken((Context) msg.obj);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }

        private void acquireAuthToken(Context context) {
            Logger.d(TAG, "acquireAuthToken");

            if (context == null) {
                Logger.w(TAG, "acquireAuthToken failed: param is null.");
                return;
            }

            // Also rebuilds the shared snapshot; with no account the method returns before
            // rescheduling, which ends this chain.
            XiaomiAccount account = getXiaomiAccount(context);
            if (account == null) {
                Logger.w(TAG, "acquireAuthToken failed: account is null.");
                return;
            }

            AccountManagerFuture<Bundle> future = null;
            AccountManager accountManager = null;
            try {
                accountManager = AccountManager.get(context);
                // notifyAuthFailure true lets the platform post a notification if the user must
                // sign in again; the null callback means the result is only read through the
                // future.
                future = accountManager.getAuthToken(account,
                        "backcallapi", null, true, null, this);
            } catch (IllegalArgumentException e) {
                Logger.e(TAG, e, "get auth token error:");
            }

            if (future != null) {
                try {
                    // Blocks this handler thread until AccountManager answers, which is why the
                    // fetch runs here and not on the main thread.
                    Bundle result = future.getResult();
                    if (result != null) {
                        String authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
                        // A missing token returns before the reschedule below, so this chain
                        // stops; a null bundle or a caught exception still falls through to it.
                        if (authToken == null) {
                            Log.e(TAG, "get authtoken failed.");
                            return;
                        }
                        cacheExtendedAuthToken(ExtendedAuthToken.parse(authToken));
                    }
                } catch (OperationCanceledException e) {
                    Logger.e(TAG, e, "OperationCanceledException");
                } catch (IOException e) {
                    Logger.e(TAG, e, "IOException");
                } catch (AuthenticatorException e) {
                    Logger.e(TAG, e, "AuthenticatorException");
                }
            }

            // Retry in one day
            sendMessageDelayed(obtainMessage(EVENT_GET_AUTH_TOKEN, context), 86400000L);
        }
    }

    /**
     * The only message code AccountHandler handles; other codes go to the base Handler.
     */
    private static final int EVENT_GET_AUTH_TOKEN = 0;
}
