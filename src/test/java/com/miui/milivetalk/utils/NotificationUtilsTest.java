package com.miui.milivetalk.utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {

    @Test
    public void normalNotificationShowsUnderItsIdAndOpensHome() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationUtils.sendNormalNotification(app, Constants.NotificationId.OPERATOR_MINUTES_RUN_OUT, "No minutes", "Used up");
        Notification n = shadowOf(nm).getNotification(Constants.NotificationId.OPERATOR_MINUTES_RUN_OUT);
        assertEquals("No minutes", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Used up", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("livetalk", n.getChannelId());
        assertEquals(Constants.Intent.INTENT_HOME_ACTION, shadowOf(n.contentIntent).getSavedIntent().getAction());
    }
}
