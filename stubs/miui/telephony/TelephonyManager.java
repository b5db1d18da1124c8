// Stand-in for the vendor SDK's miui.telephony.TelephonyManager: hands on to Android's TelephonyManager and SubscriptionManager (a slot's SIM is the active subscription in that slot).
package miui.telephony;

import android.app.ActivityThread;

public class TelephonyManager {
    private final android.telephony.TelephonyManager mManager =
            ActivityThread.currentApplication().getSystemService(android.telephony.TelephonyManager.class);

    public static TelephonyManager getDefault() {
        return new TelephonyManager();
    }

    public int getPhoneCount() {
        return mManager.getPhoneCount();
    }

    public boolean hasIccCard() {
        return hasIccCard(0);
    }

    /** A card is in the slot when its state is known and not absent. */
    public boolean hasIccCard(int slot) {
        int state = getSimStateForSlot(slot);
        return state != android.telephony.TelephonyManager.SIM_STATE_UNKNOWN
                && state != android.telephony.TelephonyManager.SIM_STATE_ABSENT;
    }

    public int getSimState() {
        return mManager.getSimState();
    }

    public int getSimStateForSlot(int slot) {
        return mManager.getSimState(slot);
    }

    public String getNetworkOperatorName() {
        return mManager.getNetworkOperatorName();
    }

    public String getNetworkOperatorNameForSlot(int slot) {
        android.telephony.TelephonyManager sim = forSlot(slot);
        return sim == null ? null : sim.getNetworkOperatorName();
    }

    public String getSubscriberIdForSlot(int slot) {
        android.telephony.TelephonyManager sim = forSlot(slot);
        return sim == null ? null : sim.getSubscriberId();
    }

    public String getMiuiDeviceId() {
        return mManager.getImei();
    }

    /** Android's manager for the SIM in the slot; null when the slot has none. */
    private android.telephony.TelephonyManager forSlot(int slot) {
        SubscriptionInfo sim = SubscriptionManager.getDefault().getSubscriptionInfoForSlot(slot);
        return sim == null ? null : mManager.createForSubscriptionId(sim.mInfo.getSubscriptionId());
    }
}
