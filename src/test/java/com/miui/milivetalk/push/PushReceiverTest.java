/*
 * Drives the push receivers through broadcasts and checks what they store and notify. phonePush
 * sends JSON content in which message_type chooses the handling and message_data carries the
 * values. It then drains the main looper so the receiver has run. tapped reads back the intent
 * inside a notification's PendingIntent, to check where a tap leads. The tests cover registration
 * at start, stored minutes and statuses, and status notifications with their jump targets. They
 * also cover signed web-page links and content that must be ignored.
 */
package com.miui.milivetalk.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.miui.livetalk.phone.settings.LivetalkSettingActivity;
import com.miui.milivetalk.AppStart;
import com.miui.milivetalk.stub.SignInStandIn;
import com.miui.milivetalk.support.LivetalkSystem;
import com.miui.milivetalk.ui.WebViewActivity;
import com.miui.milivetalk.utils.SecureRequestWrapper;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The phone app forwarding a push: an explicit broadcast to PhonePushReceiver. */
    private void phonePush(String content) {
        app.sendBroadcast(new Intent().setClass(app, PhonePushReceiver.class)
                .putExtra("push_title", "Title").putExtra("push_desc", "Desc").putExtra("push_content", content));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void phonePush(String type, String data) {
        // data goes in as raw JSON, not quoted, so callers pass an object; type "x" with "{}"
        // gives {"message_type":"x","message_data":{}}.
        phonePush("{\"message_type\":\"" + type + "\",\"message_data\":" + data + "}");
    }

    private Intent tapped(Notification notification) {
        // Robolectric keeps the intent a PendingIntent was made with, so the target is checked
        // without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void registeredAtStartAndClickedNotificationOpensHome() {
        AppStart.awaitBackgroundStart();
        // Registration during start must pass the configured app id and key to MiPushClient.
        assertEquals("YOUR_MIPUSH_APP_ID", MiPushClient.appId());
        assertEquals("YOUR_MIPUSH_APP_KEY", MiPushClient.appKey());

        app.sendBroadcast(new Intent().setClass(app, PushReceiver.class)
                .putExtra("message_type", "clicked").putExtra("title", "t"));
        shadowOf(Looper.getMainLooper()).idle();
        // A clicked message must start an activity with the HOME action from the application
        // context.
        assertEquals("com.miui.milivetalk.HOME", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void callInfoAndSupportStatusAreStored() {
        phonePush("message_updata_caller_info", "{\"totalMinute\":120,\"internationMinute\":30}");
        assertEquals(120, LivetalkSystem.getRemainMins(app));
        // Home and international minutes are stored separately: 120 and 30.
        assertEquals(30, LivetalkSystem.getInternationalRemainMins(app));

        phonePush("message_update_livetalk_status", "{\"livetalkStatus\":0}");
        // The -1 default tells an unset value apart from a stored 0.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "livetalk_available_status", -1));
    }

    @Test
    public void serviceStatusIsStoredAndNotifiedWithItsJumpTarget() {
        Settings.System.putInt(app.getContentResolver(), "livetalk_enabled", 1);
        phonePush("message_update_livetalk_service_status",
                "{\"livetalkServiceStatus\":0,\"messageEN\":\"Service paused\",\"messageCN\":\"CN\",\"jumpTo\":3}");
        assertEquals(0, LivetalkSystem.getLivetalkServiceStatus(app));
        // Service-status notices use id 2; messageEN becomes the title and the push description
        // the text.
        Notification n = shadowOf(nm).getNotification(2);
        assertEquals("Service paused", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Desc", n.extras.getString(Notification.EXTRA_TEXT));
        // jumpTo 3 leads to the PURCHASE action.
        assertEquals("com.miui.milivetalk.PURCHASE", tapped(n).getAction());

        // The same status again changes nothing and does not notify.
        nm.cancelAll();
        phonePush("message_update_livetalk_service_status", "{\"livetalkServiceStatus\":0}");
        assertEquals(0, shadowOf(nm).size());

        // Other status messages always notify, falling back to the push title.
        for (String type : new String[]{"message_update_home_call_status", "message_update_international_call_status", "message_operation"}) {
            nm.cancelAll();
            phonePush(type, "{\"jumpTo\":2}");
            n = shadowOf(nm).getNotification(2);
            assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
            // jumpTo 2 opens LivetalkSettingActivity by class name.
            assertEquals(LivetalkSettingActivity.class.getName(), tapped(n).getComponent().getClassName());
        }
    }

    @Test
    public void monthlyReportAndOperatorPageOpenTheSignedWebPage() {
        String name = SignInStandIn.signIn(app, "1001", "Ann", null).name;
        phonePush("message_monthly_report_v2", "{\"url\":\"https://report.example/m\"}");
        assertEquals(0, shadowOf(nm).size()); // service not enabled

        Settings.System.putInt(app.getContentResolver(), "livetalk_enabled", 1);
        phonePush("message_monthly_report_v2", "{}");
        assertEquals(0, shadowOf(nm).size()); // no url

        phonePush("message_monthly_report_v2", "{\"url\":\"https://report.example/m\"}");
        assertEquals(1, shadowOf(nm).size());
        // Web-page notices use id 3, and a later one replaces the earlier, so the count stays 1
        // below.
        Intent page = tapped(shadowOf(nm).getNotification(3));
        // The signed query is miId plus the month's used minutes, 0 for a new user.
        String query = "miId=" + name + "&monthlyUsedMinutes=0";
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The URL is the page, then the query, then key, which is the MD5 of the salt followed by
        // the query, then an empty lang; for query q that is url?q&key=md5(salt + q)&lang=.
        assertEquals("https://report.example/m?" + query + "&key="
                + SecureRequestWrapper.EncryptionUtils.getMd5("YOUR_REPORT_SIGN_SALT" + query) + "&lang=",
                page.getDataString());

        phonePush("message_operations_address", "{\"url\":\"https://op.example/p\"}");
        assertEquals(1, shadowOf(nm).size());
        page = tapped(shadowOf(nm).getNotification(3));
        // The operator page signs only miId, with no minutes field.
        assertEquals("https://op.example/p?miId=" + name + "&key="
                + SecureRequestWrapper.EncryptionUtils.getMd5("YOUR_REPORT_SIGN_SALT" + "miId=" + name) + "&lang=",
                page.getDataString());
    }

    @Test
    public void ignoresEmptyUnknownAndMalformedContent() {
        Settings.System.putInt(app.getContentResolver(), "livetalk_enabled", 1);
        // Empty content, an unknown type, a message with no data and text that is not JSON must
        // all be ignored; the status staying at 1 shows none of them changed it.
        phonePush("");
        phonePush("message_other", "{\"livetalkServiceStatus\":0}");
        phonePush("{\"message_type\":\"message_operation\"}");
        phonePush("not json");
        assertEquals(1, LivetalkSystem.getLivetalkServiceStatus(app));
        assertEquals(0, shadowOf(nm).size());
    }
}
