/*
 * Checks that LivetalkIntentService, started through ActivateUtil.startActivateSimCard, activates
 * only the SIM slots whose status calls for it. The test fills two slots and sets their statuses,
 * then takes the start intent the app recorded. It builds the service without running it and calls
 * onHandleIntent on the test thread, so the work finishes before the asserts. startedIntentService
 * is shared with other tests to see whether the service was started and with which intent.
 */
package com.miui.milivetalk.service;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.miui.livetalk.phone.call.CallSettingsUtil;
import com.miui.milivetalk.stub.ActivationStandIn;
import com.miui.milivetalk.utils.ActivateUtil;
import com.miui.telephony.support.SimSlots;
import com.xiaomi.accountsdk.activate.ActivationHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivetalkIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The intent the app started LivetalkIntentService with, null if none (binds are listed too). */
    public static Intent startedIntentService(Application app) {
        Intent found = null;
        // Keeps the last matching entry, so after several starts the newest intent is returned;
        // intents without a component are skipped.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(LivetalkIntentService.class.getName())) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void activatesEachSlotWhoseStatusAsksForIt() throws Exception {
        SimSlots.set(new String[]{"Op A", "13800000001", "46000001"}, new String[]{"Op B", "13900000002", "46000002"});
        ActivationStandIn activation = ActivationHost.install();
        activation.setStatus(0, ActivationStandIn.NOT_VERIFIED);
        // Slot 0 is unverified and must end verified; slot 1 gets another status, 2, which must
        // come out unchanged.
        activation.setStatus(1, 2);
        shadowOf(Looper.getMainLooper()).idle();

        ActivateUtil.startActivateSimCard(app);
        Intent start = startedIntentService(app);
        // The service is only created here; its intent is handled by the direct call below,
        // synchronously on this thread.
        LivetalkIntentService service = Robolectric.buildIntentService(LivetalkIntentService.class, start).create().get();
        service.onHandleIntent(start);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ActivationStandIn.VERIFIED, ActivateUtil.getSimActivateStatus(0));
        // Activating slot 0 also caches its number, the second string of that slot's array.
        assertEquals("13800000001", CallSettingsUtil.getCachedSimCardNumber(app, 0));
        assertEquals(2, ActivateUtil.getSimActivateStatus(1));
    }
}
