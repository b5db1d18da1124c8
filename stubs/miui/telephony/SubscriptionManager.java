// Stand-in for the vendor SDK's miui.telephony.SubscriptionManager: the SIM of a slot is Android's active subscription in that slot.
package miui.telephony;

import android.app.ActivityThread;

public class SubscriptionManager {

    public static SubscriptionManager getDefault() {
        return new SubscriptionManager();
    }

    /** Null when no SIM is active in the slot. */
    public SubscriptionInfo getSubscriptionInfoForSlot(int slot) {
        android.telephony.SubscriptionInfo info = ActivityThread.currentApplication()
                .getSystemService(android.telephony.SubscriptionManager.class)
                .getActiveSubscriptionInfoForSimSlotIndex(slot);
        return info == null ? null : new SubscriptionInfo(info);
    }
}
