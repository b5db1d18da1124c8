/*
 * Builds and posts the app's notifications through one builder helper, which gives each the app
 * icon, a title and text, auto-cancel, and an activity PendingIntent whose request code is the
 * notification id. There are three kinds: a plain notice that opens home, the turn-Livetalk-on
 * prompt with a broadcast action, and push status notices. A push notice's tap target and title
 * language depend on the push data and the device country. Posting again under the same id
 * replaces the earlier notification.
 */
package com.miui.milivetalk.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.livetalk.phone.settings.LivetalkSettingActivity;
import com.miui.milivetalk.R;
import com.miui.milivetalk.receiver.LivetalkReceiver;
import com.miui.milivetalk.ui.HomeActivity;

import java.util.Locale;

public class NotificationUtils {

    private NotificationUtils() {
    }

    public static void cancelOpenLivetalkNotification(Context context) {
        // Cancels by id only, so anything posted under OPEN_LIVETALK goes, whichever method posted
        // it.
        getNotificationManager(context).cancel(Constants.NotificationId.OPEN_LIVETALK);
    }

    /**
     * Asks the user to turn Livetalk back on. The action sends the open-Livetalk broadcast to
     * LivetalkReceiver, which turns it on and replaces this notification (same id) with its success
     * notice. Tapping the notification itself opens the home page.
     */
    public static void sendOpenLivetalkNotification(Context context) {
        // One id is the notification id and the request code of both PendingIntents; broadcast and
        // activity PendingIntents are told apart by type, so they do not clash.
        int id = Constants.NotificationId.OPEN_LIVETALK;
        Intent openIntent = new Intent(Constants.Intent.ACTION_OPEN_LIVETALK)
                .setClass(context, LivetalkReceiver.class);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent but refreshes its extras, so
        // repeated prompts keep a single broadcast target.
        PendingIntent openLivetalk = PendingIntent.getBroadcast(context, id, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String title = context.getString(R.string.app_name);
        String summary = context.getString(R.string.notification_open_livetalk_content);
        Notification.Builder builder = createBuilder(context, id, title, summary,
                createHomeIntent(context, Constants.Intent.INTENT_HOME_ACTION));
        builder.addAction(R.drawable.livetalk_icon,
                context.getString(R.string.notification_action_open_livetalk), openLivetalk);
        // The flag goes into the builder's extras before build(), so the posted notification
        // carries it.
        builder.getExtras().putBoolean(Constants.Miui.MiuiNotification_EXTRA_SHOW_ACTION, true);
        getNotificationManager(context).notify(id, builder.build());
    }

    /**
     * Any id may be passed, and reusing one replaces that notification together with its tap
     * intent.
     */
    public static void sendNormalNotification(Context context, int id, String title, String summary) {
        Notification.Builder builder = createBuilder(context, id, title, summary,
                createHomeIntent(context, Constants.Intent.INTENT_HOME_ACTION));
        getNotificationManager(context).notify(id, builder.build());
    }

    /**
     * The title is the push's Chinese or English text by the device's country, falling back to
     * the push title when that text is empty. jumpTo picks the page opened on tap: purchase,
     * settings, or the home page for welcome and any other value.
     */
    public static void notifyLivetalkStatus(Context context, String title, String desc,
                                            String titleEN, String titleCN, int jumpTo) {
        // For example, country "CN" with titleCN "Hi" shows "Hi", while country "US" with an empty
        // titleEN keeps the push title.
        boolean isChina = Locale.CHINA.getCountry().equals(LivetalkUtils.getCountryCode(context));
        String localTitle = isChina ? titleCN : titleEN;
        if (!TextUtils.isEmpty(localTitle)) {
            title = localTitle;
        }

        Intent intent;
        // Purchase reuses HomeActivity with its own action, while settings goes straight to
        // LivetalkSettingActivity.
        switch (jumpTo) {
            case Constants.Push.JUMP_TO_PURCHASE:
                intent = createHomeIntent(context, Constants.Intent.INTENT_PURCHASE_ACTION);
                break;
            case Constants.Push.JUMP_TO_SETTING:
                // NEW_TASK matches createHomeIntent, because the activity is started from the
                // notification and not from another activity.
                intent = new Intent(context, LivetalkSettingActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case Constants.Push.JUMP_TO_WELCOME:
            default:
                intent = createHomeIntent(context, Constants.Intent.INTENT_HOME_ACTION);
                break;
        }

        // All status pushes share one id, so each new one replaces the last instead of stacking.
        int id = Constants.NotificationId.UPDATE_LIVETALK_STATUS;
        Notification.Builder builder = createBuilder(context, id, title, desc, intent);
        getNotificationManager(context).notify(id, builder.build());
    }

    private static Intent createHomeIntent(Context context, String action) {
        // The explicit class fixes the target, so the action is only handed to HomeActivity and
        // not used to resolve it.
        return new Intent(action)
                .setClass(context, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * A notification that opens contentIntent on tap and goes away then. The request code is the
     * notification id, so each notification keeps its own PendingIntent.
     */
    private static Notification.Builder createBuilder(Context context, int id, String title,
                                                      String summary, Intent contentIntent) {
        Notification.Builder builder = new Notification.Builder(context);
        // With FLAG_UPDATE_CURRENT, a later notification under the same id overwrites the extras
        // of the earlier one's PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return builder.setSmallIcon(R.drawable.livetalk_icon)
                .setContentTitle(title)
                .setContentText(summary)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
