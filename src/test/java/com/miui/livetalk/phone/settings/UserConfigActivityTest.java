/*
 * Checks the per-SIM verification screen against the activation service object returned by
 * ActivationHost.install. The test sets a status for each slot on that object, and the screen
 * shows it as a button label and a clickable state. Idling the main looper lets status changes and
 * verification results reach the views. A verified number is then cached for the call logic.
 */
package com.miui.livetalk.phone.settings;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.livetalk.phone.call.CallSettingsUtil;
import com.miui.milivetalk.R;
import com.miui.milivetalk.stub.ActivationStandIn;
import com.miui.telephony.support.SimSlots;
import com.xiaomi.accountsdk.activate.ActivationHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.miui.livetalk.phone.settings.LivetalkSettingActivityTest.openFromSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserConfigActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The n-th SIM's item. */
    private static View item(UserConfigActivity screen, int n) {
        // Items are the children of the first view inside the content root, in slot order.
        return ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(n);
    }

    private static String text(View item, int id) {
        View view = item.findViewById(id);
        // A hidden view reads as null, so the tests can tell hidden fields from empty text.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dualSimVerifiesTheFirstSimThroughTheActivationService() throws Exception {
        SimSlots.set(new String[]{"OpA", "13800000001", "imsi1"}, new String[]{"OpB", "13900000002", "imsi2"});
        ActivationStandIn service = ActivationHost.install();
        service.setStatus(0, ActivationStandIn.NOT_VERIFIED);
        service.setStatus(1, ActivationStandIn.VERIFIED);
        // Idling delivers the statuses that were set before the screen opens.
        idle();
        UserConfigActivity screen = openFromSettings(UserConfigActivity.class);
        View sim1 = item(screen, 0);
        assertEquals("OpA", text(sim1, R.id.sim_name));
        assertEquals("13800000001", text(sim1, R.id.sim_number));
        assertEquals(app.getString(R.string.quickly_verify), text(sim1, R.id.activate_button));
        assertEquals(app.getString(R.string.verified), text(item(screen, 1), R.id.activate_button));

        sim1.findViewById(R.id.activate_button).performClick();
        // Until the looper runs, the button shows the in-progress label.
        assertEquals(app.getString(R.string.verifying), text(sim1, R.id.activate_button));
        idle();
        assertEquals(app.getString(R.string.verified), text(sim1, R.id.activate_button));
        // The verified number is what the call logic takes as the SIM's own.
        assertEquals("13800000001", CallSettingsUtil.getCachedSimCardNumber(app, 0));
    }

    @Test
    public void singleSimShowsEachActivationStatus() throws Exception {
        SimSlots.set(new String[]{"OpA", "13800000001", "imsi1"});
        ActivationStandIn service = ActivationHost.install();
        // Status 2 is shown as verifying, with the button not clickable.
        service.setStatus(0, 2);
        idle();
        UserConfigActivity screen = openFromSettings(UserConfigActivity.class);
        View sim = item(screen, 0);
        assertEquals("OpA", text(sim, R.id.sim_name));
        // With a single SIM the slot icon is gone.
        assertEquals(View.GONE, sim.findViewById(R.id.sim_icon).getVisibility());
        assertEquals(app.getString(R.string.verifying), text(sim, R.id.activate_button));
        assertFalse(sim.findViewById(R.id.activate_button).isClickable());

        // No status from the service reads as no SIM.
        service.setStatus(0, 0);
        idle();
        assertEquals(app.getString(R.string.no_sim_card), text(sim, R.id.sim_name));
        assertEquals(null, text(sim, R.id.activate_button));
    }
}
