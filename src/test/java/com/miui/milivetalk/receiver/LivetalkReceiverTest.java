/*
 * Drives the open-service notification through its "Turn on" action and checks the result against
 * the stored activated account. tapTurnOn posts the notification, checks its content intent and
 * first action, sends that action's PendingIntent and idles the main looper so the delivered work
 * runs before the asserts. When the signed-in id matches, the tap sets the use-current-account
 * flag and the switch, starts SIM activation and shows a success notice that goes away later. When
 * the ids differ, the tap only clears the notice.
 */
package com.miui.milivetalk.receiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.miui.milivetalk.R;
import com.miui.milivetalk.service.LivetalkIntentServiceTest;
import com.miui.milivetalk.stub.SignInStandIn;
import com.miui.milivetalk.support.LivetalkSystem;
import com.miui.milivetalk.utils.NotificationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivetalkReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The user taps "Turn on" in the open-service notification. */
    private void tapTurnOn() throws Exception {
        NotificationUtils.sendOpenLivetalkNotification(app);
        // The open notice and the success notice share id 1, so a lookup under 1 returns whichever
        // is current.
        Notification open = shadowOf(nm).getNotification(1);
        assertEquals("com.miui.milivetalk.HOME", shadowOf(open.contentIntent).getSavedIntent().getAction());
        assertEquals(app.getString(R.string.notification_action_open_livetalk), open.actions[0].title.toString());
        open.actions[0].actionIntent.send();
        // send() only queues the delivery; idling the main looper runs it so the asserts see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openWithTheActivatedAccountTurnsServiceOnAndStartsSimActivation() throws Exception {
        SignInStandIn.signIn(app, "1001", "Ann", null);
        // The signed-in id and the activated id are both 1001, which is the case that turns the
        // service on; the switch starts off so the change can be seen.
        LivetalkSystem.setActivatedAccountId(app, "1001");
        LivetalkSystem.setLivetalkSwitchState(app, false);
        tapTurnOn();

        assertTrue(LivetalkSystem.isLivetalkUseCurrentAccount(app));
        assertTrue(LivetalkSystem.isLivetalkSwitchOn(app));
        assertEquals("service.action.activatesim", LivetalkIntentServiceTest.startedIntentService(app).getAction());
        Notification success = shadowOf(nm).getNotification(1);
        assertEquals(app.getString(R.string.notification_open_livetalk_success),
                success.extras.getString(Notification.EXTRA_TEXT));

        // Advancing the main looper by one second runs the delayed work, after which the success
        // notice must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void openWithoutTheActivatedAccountOnlyCancelsTheNotification() throws Exception {
        SignInStandIn.signIn(app, "1001", "Ann", null);
        // 2002 differs from the signed-in 1001, so the tap must leave the flag unset and start no
        // service.
        LivetalkSystem.setActivatedAccountId(app, "2002");
        tapTurnOn();

        assertEquals(0, shadowOf(nm).size());
        assertFalse(LivetalkSystem.isLivetalkUseCurrentAccount(app));
        assertNull(LivetalkIntentServiceTest.startedIntentService(app));
    }
}
