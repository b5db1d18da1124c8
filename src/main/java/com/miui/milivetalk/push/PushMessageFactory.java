/*
 * Maps a push message type string to a handler and holds the handlers themselves. Each handler
 * reads its fields from the message_data object the receiver passes in. Two handlers store minute
 * balances or support status through LivetalkSystem, one stores service status and may post a
 * status notification, and two build a signed link and post a notification that opens it in
 * WebViewActivity. A new handler instance is made for every message, so none keeps state between
 * calls.
 */
package com.miui.milivetalk.push;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.livetalk.phone.call.CallSettingsUtil;
import com.miui.milivetalk.R;
import com.miui.milivetalk.account.AccountUtils;
import com.miui.milivetalk.support.LivetalkSystem;
import com.miui.milivetalk.ui.WebViewActivity;
import com.miui.milivetalk.utils.Constants;
import com.miui.milivetalk.utils.SecureRequestWrapper.EncryptionUtils;
import com.miui.milivetalk.utils.Logger;
import com.miui.milivetalk.utils.NotificationUtils;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageFactory {

    private static final String TAG = "PushMessageFactory";

    private static String MESSAGE_UPDATE_CALLER_INFO = "message_updata_caller_info";

    private static String MESSAGE_UPDATE_LIVETALK_STATUS = "message_update_livetalk_status";

    private static String MESSAGE_UPDATE_HOME_CALL_STATUS = "message_update_home_call_status";

    private static String MESSAGE_UPDATE_INTERNATIONAL_STATUS = "message_update_international_call_status";

    private static String MESSAGE_UPDATE_LIVETALK_SERVICE_STATUS = "message_update_livetalk_service_status";

    private static String MESSAGE_OPERATION = "message_operation";

    private static String MESSAGE_MONTHLY_REPORT = "message_monthly_report_v2";

    private static String MESSAGE_OPERATORS_ADDRESS = "message_operations_address";

    public interface PushHandle {
        void handlePushMessage(Context context, MiPushMessage message, JSONObject data);
    }

    /**
     * A type that is not listed, including null, returns null. Four status types share
     * UpdateLivetalkServiceStatus, which tells them apart only by which key is present in the
     * data.
     */
    public static PushHandle createPushgHandle(String messageType) {
        PushHandle handle = null;
        if (MESSAGE_UPDATE_CALLER_INFO.equals(messageType)) {
            handle = new UpdateAccountCallInfo();
        } else if (MESSAGE_MONTHLY_REPORT.equals(messageType)) {
            handle = new MonthlyReport();
        } else if (MESSAGE_OPERATORS_ADDRESS.equals(messageType)) {
            handle = new OperatorPage();
        } else if (MESSAGE_UPDATE_LIVETALK_STATUS.equals(messageType)) {
            handle = new UpdateLivetalkSupportStatus();
        } else if (MESSAGE_UPDATE_HOME_CALL_STATUS.equals(messageType)
                || MESSAGE_UPDATE_INTERNATIONAL_STATUS.equals(messageType)
                || MESSAGE_UPDATE_LIVETALK_SERVICE_STATUS.equals(messageType)
                || MESSAGE_OPERATION.equals(messageType)) {
            handle = new UpdateLivetalkServiceStatus();
        }
        return handle;
    }

    public static class UpdateAccountCallInfo implements PushHandle {

        private String KEY_LIVETALK_TOTAL_MINUTIES = "totalMinute";
        private String KEY_INTERNATIONAL_TOTAL_MINS = "internationMinute";

        @Override
        public void handlePushMessage(Context context, MiPushMessage message, JSONObject data) {
            // Both counts are required: if either key is missing or not an int, getInt throws
            // before anything is stored, so neither balance is updated.
            try {
                int remainMins = data.getInt(KEY_LIVETALK_TOTAL_MINUTIES);
                int internationalRemainMins = data.getInt(KEY_INTERNATIONAL_TOTAL_MINS);
                LivetalkSystem.setRemainMins(context, remainMins);
                LivetalkSystem.setInternationalRemainMins(context, internationalRemainMins);
            } catch (JSONException e) {
                Logger.e(TAG, e, "UpdateAccountCallInfo");
            }
        }
    }

    public static class UpdateLivetalkSupportStatus implements PushHandle {

        public String KEY_LIVETALK_STATUS = "livetalkStatus";

        @Override
        public void handlePushMessage(Context context, MiPushMessage message, JSONObject data) {
            // Data without the status key is ignored silently; a key that is present but not an
            // int is logged.
            if (data.has(KEY_LIVETALK_STATUS)) {
                try {
                    LivetalkSystem.setLivetalkStatus(context, data.getInt(KEY_LIVETALK_STATUS));
                } catch (JSONException e) {
                    Logger.e(TAG, e, "UpdateLivetalkSupportStatus");
                }
            }
        }
    }

    public static class UpdateLivetalkServiceStatus implements PushHandle {

        public String KEY_LIVETALK_SERVICE_STATUS = "livetalkServiceStatus";
        public String KEY_HOME_CALL_STATUS = "homeCallStatus";
        public String KEY_INTERNATIONAL_CALL_STATUS = "internationalCallStatus";

        @Override
        public void handlePushMessage(Context context, MiPushMessage message, JSONObject data) {
            // Notify by default; a service status update only notifies when it changes an enabled service.
            boolean shouldNotify = true;
            if (data.has(KEY_LIVETALK_SERVICE_STATUS)) {
                // A missing or non-int value falls back to 1. The new status is stored either way,
                // but no notification is posted when isLivetalkEnabled is false or the status
                // equals the stored one. Example: with the service enabled and 1 stored, an
                // incoming 0 notifies, while a repeated 1 does not.
                int status = data.optInt(KEY_LIVETALK_SERVICE_STATUS, 1);
                if (!LivetalkSystem.isLivetalkEnabled(context) || status == LivetalkSystem.getLivetalkServiceStatus(context)) {
                    shouldNotify = false;
                }
                LivetalkSystem.setLivetalkServiceStatus(context, status);
            } else if (data.has(KEY_HOME_CALL_STATUS)) {
            } else if (data.has(KEY_INTERNATIONAL_CALL_STATUS)) {
            }
            // Messages without the service status key, including the operation type, reach this
            // point with shouldNotify still true.
            if (shouldNotify) {
                // Missing texts become empty strings and a missing jumpTo becomes 0; the title and
                // description come from the broadcast extras wrapped in the message.
                String titleEN = data.optString("messageEN");
                String titleCN = data.optString("messageCN");
                int jumpTo = data.optInt("jumpTo");
                NotificationUtils.notifyLivetalkStatus(context,
                        message.getTitle(),
                        message.getDescription(),
                        titleEN,
                        titleCN,
                        jumpTo);
            }
        }
    }

    public static class MonthlyReport implements PushHandle {

        private String KEY_OPERATOR_URL = "url";

        private String LIVETALK_MONTHLY_USED_MINUTES = "monthlyUsedMinutes"
                ;
        private String LIVETALK_MID = "miId";

        private String LIVETALK_MONTHLY_REPORT_KEY = "key";

        @Override
        public void handlePushMessage(Context context, MiPushMessage message, JSONObject data) {
            // Nothing is shown without a signed-in account or when isLivetalkEnabled is false, and
            // both checks run before the url is read.
            Account account = AccountUtils.getXiaomiAccount(context);
            if (account == null || !LivetalkSystem.isLivetalkEnabled(context)) {
                return;
            }
            String miId = account.name;
            long usedMins = CallSettingsUtil.getOperatorMonthUsed(context);
            String optUrl = data.optString(KEY_OPERATOR_URL);
            if (TextUtils.isEmpty(optUrl)) {
                Logger.w(TAG, "MonthlyReport url is null");
                return;
            }
            // For account name 123 and 45 used minutes this gives miId=123&monthlyUsedMinutes=45,
            // and the same string is both signed and appended to the link.
            String paramter = String.format("%s=%s&%s=%s",
                    LIVETALK_MID,
                    miId,
                    LIVETALK_MONTHLY_USED_MINUTES,
                    usedMins);

            // The key parameter is the MD5 of a fixed prefix followed by the exact query string,
            // so any change to parameter order or formatting changes the signature the page
            // receives.
            String keyStr = "YOUR_REPORT_SIGN_SALT" + paramter;
            String keyMd5 = EncryptionUtils.getMd5(keyStr);

            StringBuilder url = new StringBuilder();
            url.append(optUrl);
            url.append("?");
            url.append(paramter);
            url.append("&");
            url.append(LIVETALK_MONTHLY_REPORT_KEY);
            url.append("=");
            url.append(keyMd5);
            url.append("&lang=");

            showOperatorPage(context, message.getTitle(), message.getDescription(), url.toString());
        }
    }

    /**
     * Follows the same flow as MonthlyReport but signs and sends only the miId parameter, with no
     * minute count.
     */
    public static class OperatorPage implements PushHandle {

        private String KEY_OPERATOR_URL = "url";

        private String LIVETALK_MID = "miId";

        private String LIVETALK_MONTHLY_REPORT_KEY = "key";

        @Override
        public void handlePushMessage(Context context, MiPushMessage message, JSONObject data) {
            Account account = AccountUtils.getXiaomiAccount(context);
            if (account == null || !LivetalkSystem.isLivetalkEnabled(context)) {
                return;
            }
            String miId = account.name;
            String optUrl = data.optString(KEY_OPERATOR_URL);
            if (TextUtils.isEmpty(optUrl)) {
                Logger.w(TAG, "OperatorPage url is null");
                return;
            }
            // For account name 123 this gives miId=123, which is signed with the same fixed prefix
            // as the monthly report.
            String paramter = String.format("%s=%s",
                    LIVETALK_MID,
                    miId);

            String keyStr = "YOUR_REPORT_SIGN_SALT" + paramter;
            String keyMd5 = EncryptionUtils.getMd5(keyStr);

            StringBuilder url = new StringBuilder();
            url.append(optUrl);
            url.append("?");
            url.append(paramter);
            url.append("&");
            url.append(LIVETALK_MONTHLY_REPORT_KEY);
            url.append("=");
            url.append(keyMd5);
            url.append("&lang=");

            showOperatorPage(context, message.getTitle(), message.getDescription(), url.toString());
        }
    }

    /**
     * Posts one auto-cancelling notification with the push title and description, whose tap opens
     * WebViewActivity on the given url with the app name as its title.
     */
    private static void showOperatorPage(Context context, String tilte, String description, String url) {
        Notification.Builder notificationBuilder = new Notification.Builder(context).setSmallIcon(R.drawable.livetalk_icon)
                .setContentTitle(tilte).
                setContentText(description).setOngoing(false)
                .setAutoCancel(true);

        Bitmap largeBit = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.livetalk_icon);
        // The large icon is optional: if decoding returns null, the notification is still posted
        // without it.
        if (largeBit != null) {
            notificationBuilder.setLargeIcon(largeBit);
        }

        Intent intent = new Intent().setClass(context, WebViewActivity.class);
        intent.putExtra("webview_activity_title", context.getString(R.string.livetalk_name));
        intent.setData(Uri.parse(url));

        PendingIntent openOperatorPage = PendingIntent.getActivity(context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(openOperatorPage);
        Notification notification = notificationBuilder.build();
        NotificationManager notificationMgr = (NotificationManager) context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed OPERATION_INFO id means a newer monthly report or operator page notification
        // replaces the one already shown.
        notificationMgr.notify(Constants.NotificationId.OPERATION_INFO, notification);
    }

}
