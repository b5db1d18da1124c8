/*
 * Wraps the push SDK's client calls for registering and unregistering the app and for binding the
 * push channel to the signed-in account's name. initPushService is the entry point: it registers
 * only when running in the app's main process, then installs a logger that forwards the SDK's log
 * lines to android.util.Log at debug level. registerPush binds the current account right after
 * registering, and unregisterPush unbinds it right after unregistering, so account binding always
 * follows the register call.
 */
package com.miui.milivetalk.push;

import android.accounts.Account;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.miui.milivetalk.account.AccountUtils;
import com.miui.milivetalk.utils.Logger;
import com.xiaomi.logging.LoggerInterface;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class PushManager {

    private static final String TAG = "PushManager";
    
    public static void initPushService(Context context) {
        Logger.i("PushManager", "initPushService");
        if (shouldInit(context)) {
            registerPush(context);
        }
        // Installed whether or not registration ran, so every process gets the same log routing;
        // setTag is ignored and every message uses this class's tag.
        com.miui.milivetalk.utils.Logger.setLogger(context, new LoggerInterface() {

            @Override
            public void setTag(String tag) {
            }

            @Override
            public void log(String message, Throwable throwable) {
                Log.d(TAG, message, throwable);
            }

            @Override
            public void log(String message) {
                Log.d(TAG, message);
            }
        });
    }
    
    // Push is registered only from the app's main process.
    private static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        // Matching both pid and name finds this process's own entry and checks that it is the main
        // one; if no entry matches, the result is false and push is not registered.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                Logger.i(TAG, "shouldInit(): true");
                return true;
            }
        }
        Logger.i(TAG, "shouldInit(): false");
        return false;
    }

    public static void registerPush(Context context) {
        // The logged duration covers both the register call and the account binding.
        long start = System.currentTimeMillis();
        String appID = "YOUR_MIPUSH_APP_ID";
        String appKey = "YOUR_MIPUSH_APP_KEY";
        MiPushClient.registerPush(context, appID, appKey);
        setUserAccount(context, AccountUtils.getXiaomiAccount(context));
        long end = System.currentTimeMillis();
        Logger.i(TAG, "perf: registerPush use %d ms.", end - start);
    }

    public static void unregisterPush(Context context) {
        Logger.i("PushManager", "unregisterPush");
        MiPushClient.unregisterPush(context);
        // A null account skips unbinding with a warning, but the unregister call above has already
        // run by then.
        unsetUserAccount(context, AccountUtils.getXiaomiAccount(context));
    }

    public static void setUserAccount(Context context, Account account) {
        if (account == null) {
            Logger.w(TAG, "setUserAccount account is null.");
            return;
        }
        MiPushClient.setUserAccount(context, account.name, null);
    }

    public static void unsetUserAccount(Context context, Account account) {
        if (account == null) {
            Logger.w(TAG, "unsetUserAccount account is null.");
            return;
        }
        MiPushClient.unsetUserAccount(context, account.name, null);
    }

}
