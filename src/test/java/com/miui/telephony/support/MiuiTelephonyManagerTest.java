/*
 * Checks that the MiuiTelephonyManager, MiuiSubscriptionManager and MiuiPhoneNumberUtils helpers
 * read SIM data from Android's TelephonyManager and SubscriptionManager, set here through
 * Robolectric shadows. The first test fills only slot 0 and reads both slots, so slot 1 shows what
 * an empty slot returns. The second test sends the activation status broadcast and runs the main
 * looper, so the broadcast is handled before the own-number check.
 */
package com.miui.telephony.support;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MiuiTelephonyManagerTest {

    @Test
    public void readsTheSimsOfTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow TelephonyManager checks READ_PHONE_STATE before it returns the subscriber id
        // or IMEI.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        ShadowTelephonyManager device = shadowOf(tm);
        device.setSubscriberId("460001234567890");
        device.setImei("860000000000001");
        // Subscription id 11 maps back to the same manager, so a per-subscription lookup for slot
        // 0 finds the subscriber id set above.
        device.setTelephonyManagerForSubscriptionId(11, tm);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(SubscriptionInfoBuilder
                .newBuilder().setId(11).setSimSlotIndex(0).setDisplayName("SIM one").setNumber("13800000000")
                .buildSubscriptionInfo());

        assertEquals("460001234567890", MiuiTelephonyManager.getSubscriberIdForSlot(0));
        // Slot 1 has no active subscription, so the helpers give "" (and an info whose displayName
        // is "") rather than null.
        assertEquals("", MiuiTelephonyManager.getSubscriberIdForSlot(1));
        assertEquals("40bab137c0b007a222fa3fa1782c5ea7", MiuiTelephonyManager.getMD5MiuiDeviceId());
        assertEquals("SIM one", MiuiSubscriptionManager.getSimInfoForSlot(0).displayName);
        assertEquals("", MiuiSubscriptionManager.getSimInfoForSlot(1).displayName);
    }

    @Test
    public void knowsTheActivatedOwnNumber() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(ActivateStatusReceiver.ACTION_ACTIVATE_STATUS_CHANGED)
                .putExtra(ActivateStatusReceiver.EXTRA_SIM_INDEX, 1).putExtra("activate_status", 3)
                .putExtra("activate_phone", "+8613712345678"));
        // Broadcasts are delivered on the main looper, and idling it makes the receiver run before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // The stored "+8613712345678" matches a number written with spaces and without +86, so the
        // check normalizes both sides. A number differing in the last digit does not match.
        assertTrue(MiuiPhoneNumberUtils.isMyOwnPhoneNumber(app, "137 1234 5678"));
        assertFalse(MiuiPhoneNumberUtils.isMyOwnPhoneNumber(app, "13712345679"));
    }
}
