/*
 * Helpers shared by the screen tests. They create call records on the server through the app's own
 * RequestWrapper requests, poll until a text view shows a given text, and open an activity from
 * the intent another activity started. This lets tests reach screens through the same intents the
 * app uses.
 */
package com.miui.milivetalk.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.miui.milivetalk.http.BaseReponseBean;
import com.miui.milivetalk.http.RequestWrapper;
import com.miui.milivetalk.http.ServerDialBean;
import com.miui.milivetalk.http.ServerDialFeedBackRequest;
import com.miui.milivetalk.http.ServerRule;
import com.miui.milivetalk.http.ServerRule.Reply;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Server records for the history screens, made through the app's requests to the server stand-in. */
final class ScreensFixture {
    /** A call to phone, talked for the given seconds (connected at 1e12 ms). */
    static void call(long clientCallId, String phone, long seconds) throws Exception {
        // Reply.await blocks until the callback arrives. The dial is awaited first, so the server
        // already holds this clientCallId when the feedback for it is sent.
        Reply<ServerDialBean> dial = new Reply<>();
        RequestWrapper.requestServerDial("13900000000", phone, clientCallId, 0, dial);
        dial.await();
        long connect = 1000000000000L;
        Reply<BaseReponseBean> feedback = new Reply<>();
        // Start and connect times are equal and the end is connect plus seconds in ms. For
        // example, 125 s ends at 1 000 000 125 000 ms.
        RequestWrapper.requestServerDialFeedBack(clientCallId, connect, connect, connect + seconds * 1000, "10690001",
                ServerDialFeedBackRequest.VALUE_YES, ServerDialFeedBackRequest.VALUE_NO, feedback);
        feedback.await();
    }

    static void waitForText(final TextView view, final String text) {
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return text.equals(view.getText().toString());
            }
        });
    }

    /** A plain activity to start screens from, as the app's pages do. */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Builds the activity the host was asked to start. */
    static <T extends Activity> T open(Class<T> type, Activity host) {
        // getNextStartedActivity removes the latest intent from the host's queue, so each started
        // screen can be opened once. The class check fails the test if another screen was started.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built with the started intent, so any extras or data it carries reach
        // the screen as they would in the app.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
