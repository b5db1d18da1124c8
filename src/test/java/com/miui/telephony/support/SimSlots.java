/*
 * Test helper that takes a description of SIM slots and pushes it into Robolectric's
 * TelephonyManager and SubscriptionManager shadows. Each ready slot gets its own TelephonyManager
 * carrying that SIM's operator and subscriber id, registered under subscription id slot + 1, plus
 * a SubscriptionInfo with the same id. The active subscription list is replaced in one call at the
 * end.
 */
package com.miui.telephony.support;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** SIMs in the phone's slots, set in Robolectric's telephony shadows where miui.telephony reads them. */
public class SimSlots {

    /** One entry per slot: {operator, number, subscriberId} for a ready SIM, null for an empty slot. */
    public static void set(String[]... slots) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setPhoneCount(slots.length);
        List<SubscriptionInfo> sims = new ArrayList<SubscriptionInfo>();
        for (int slot = 0; slot < slots.length; slot++) {
            String[] sim = slots[slot];
            // Every slot gets an explicit state, so an empty slot reads as ABSENT and not as the
            // shadow's default.
            phone.setSimState(slot, sim == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
            if (sim == null) {
                continue;
            }
            // The default manager carries slot 0's operator name, for code that asks it without a
            // subscription id.
            if (slot == 0) {
                phone.setNetworkOperatorName(sim[0]);
            }
            TelephonyManager forSim = Shadow.newInstanceOf(TelephonyManager.class);
            shadowOf(forSim).setNetworkOperatorName(sim[0]);
            shadowOf(forSim).setSubscriberId(sim[2]);
            // Slot 0's SIM gets id 1, and the SubscriptionInfo built next uses the same id, so
            // lookups by subscription land on forSim.
            phone.setTelephonyManagerForSubscriptionId(slot + 1, forSim);
            sims.add(SubscriptionInfoBuilder.newBuilder().setId(slot + 1).setSimSlotIndex(slot)
                    .setDisplayName(sim[0]).setNumber(sim[1]).buildSubscriptionInfo());
        }
        // This replaces the list rather than appending to it, so calling set again drops SIMs from
        // an earlier call.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(sims);
    }
}
