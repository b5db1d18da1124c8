/*
 * Drives ActivateManager against the service object that ActivationHost.install makes bindable,
 * under Robolectric, where the bind and its callbacks run on the main looper. Each asynchronous
 * request is followed by idling the main looper, so the bind and the ActivateCallback reply happen
 * before the future is read. The tests cover activating slot 0 and reading its number, and
 * blocking reads refusing the main thread. They also cover failure when telephony is off or the
 * bind is refused, and ActivateServiceResponse keeping its callback binder through a Parcel.
 */
package com.xiaomi.accountsdk.activate;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.SubscriptionManager;

import com.miui.milivetalk.utils.ActivateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivateManagerTest {

    @Test
    public void activatesASimAndReadsItsInfoFromTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivationHost.install();
        // Only slot 0 has an active SIM, and its number is the one the activation is expected to
        // report.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(SubscriptionInfoBuilder
                .newBuilder().setId(11).setSimSlotIndex(0).setNumber("13800000000").buildSubscriptionInfo());
        final ActivateManager manager = ActivateManager.getInstance(app);

        // Activation goes through ActivateUtil and the bound service, not through state set
        // directly by the test.
        ActivateUtil.startActivateSim(app, 0);
        shadowOf(Looper.getMainLooper()).idle();

        ActivateManager.ActivateFuture<Bundle> future = manager.getActivateInfoAsync(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The number comes from the SubscriptionInfo set above and is reported once slot 0 is
        // verified.
        assertEquals("13800000000", future.getResult().getString("activate_phone"));

        // Blocking waits only off the main thread.
        try {
            // On the test's main thread, blockingGetActivateInfo throws IllegalStateException
            // instead of blocking the looper that its own answer needs.
            manager.blockingGetActivateInfo(1);
            fail();
        } catch (IllegalStateException expected) {
        }
        final AtomicReference<Bundle> slot1 = new AtomicReference<Bundle>();
        // A worker thread may block, but its answer still needs the main looper. The loop below
        // therefore idles the looper and joins in 10 ms steps, for up to about 10 seconds, until
        // the worker ends.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                slot1.set(manager.blockingGetActivateInfo(1));
            }
        });
        // The worker is a daemon, so a hung worker cannot keep the JVM running after a failure.
        worker.setDaemon(true);
        worker.start();
        for (int i = 0; i < 1000 && worker.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(10);
        }
        assertFalse(worker.isAlive());
        // Slot 1 was never activated, so its status is 0.
        assertEquals(0, slot1.get().getInt("activate_status"));
    }

    @Test
    public void noTelephonyOrAFailedBindFailsTheFuture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivateManager manager = ActivateManager.getInstance(app);
        // The service binds, but the phone has no telephony: the request fails instead of waiting.
        ActivationHost.install();
        // Turning telephony off after install, which turned it on, separates the telephony check
        // from the bind.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        ActivateManager.ActivateFuture<Bundle> noTelephony = manager.getActivateInfoAsync(0);
        shadowOf(Looper.getMainLooper()).idle();
        try {
            noTelephony.getResult();
            fail();
        } catch (CloudServiceFailureException expected) {
        }

        // Binding the action is now refused, so the future fails without any looper idling. With
        // telephony off and no bind, blockingGetActivateInfo returns null even on the main thread.
        shadowOf(app).declareActionUnbindable(ServiceIntents.ACTION_ACTIVATE_SERVICE);
        try {
            manager.getActivateInfoAsync(0).getResult();
            fail();
        } catch (CloudServiceFailureException expected) {
        }
        assertNull(manager.blockingGetActivateInfo(0));
    }

    @Test
    public void responseCarriesTheCallbackThroughAParcel() {
        ActivateCallback.Stub callback = new ActivateCallback.Stub() {
            @Override
            public void onResult(Bundle result) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        };
        // The callback is written as a binder and the parcel is rewound, so createFromParcel reads
        // from the start. assertSame shows that the response writes back the very binder it read.
        Parcel in = Parcel.obtain();
        in.writeStrongBinder(callback);
        in.setDataPosition(0);
        Parcel out = Parcel.obtain();
        ActivateServiceResponse.CREATOR.createFromParcel(in).writeToParcel(out, 0);
        out.setDataPosition(0);
        assertSame(callback, out.readStrongBinder());
    }
}
