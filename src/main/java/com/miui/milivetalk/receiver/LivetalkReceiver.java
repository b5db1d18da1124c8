/*
 * Handles the OPEN_LIVETALK broadcast. It records an analytics count first. If the signed-in
 * account is the one Livetalk was activated with, it turns on the account-use and switch settings,
 * starts SIM activation, and posts a success notification that is cancelled one second later.
 * Otherwise it only cancels the open-Livetalk notification through NotificationUtils.
 */
package com.miui.milivetalk.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.miui.milivetalk.R;
import com.miui.milivetalk.analytics.MiStatHelper;
import com.miui.milivetalk.support.LivetalkSystem;
import com.miui.milivetalk.utils.ActivateUtil;
import com.miui.milivetalk.utils.Constants;
import com.miui.milivetalk.utils.Logger;
import com.miui.milivetalk.utils.NotificationUtils;

public class LivetalkReceiver extends BroadcastReceiver {

    private static final String TAG = "LivetalkReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.i(TAG, "action=" + action);
        // The constant is compared first, so a null action does not throw; any other action is
        // only logged.
        if ("com.miui.milivetalk.OPEN_LIVETALK".equals(action)) {
            onOpenLivetalkAction(context);
        }
    }

    private void onOpenLivetalkAction(Context context) {
        // The count is recorded before the account check, so both outcomes are counted.
        MiStatHelper.recordCountEvent("categoryNotification", "openLivetalk");
        if (LivetalkSystem.isActivatedWithCurrentAccount(context)) {
            // Both flags are stored as 1 in Settings.System through LivetalkSystem, the same keys
            // its getters read.
            LivetalkSystem.setCurrentAccountUseLivetalk(context, true);
            LivetalkSystem.setLivetalkSwitchState(context, true);
            ActivateUtil.startActivateSimCard(context);
            final NotificationManager nm = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            String appName = context.getString(R.string.app_name);
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.livetalk_icon)
                    .setContentTitle(appName)
                    .setContentText(context.getString(R.string.notification_open_livetalk_success))
                    .build();
            // The null tag and id must match the later cancel, which uses a null tag, or the
            // success notice would stay visible.
            nm.notify(null, Constants.NotificationId.OPEN_LIVETALK, notification);
            // Dismiss the success notification after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    nm.cancel(Constants.NotificationId.OPEN_LIVETALK);
                }
            }, 1000);
        } else {
            // On a mismatch no settings change and no activation starts.
            NotificationUtils.cancelOpenLivetalkNotification(context);
        }
    }
}
