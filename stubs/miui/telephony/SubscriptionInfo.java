// Stand-in for the vendor SDK's miui.telephony.SubscriptionInfo: one SIM's name and number from Android's SubscriptionInfo.
package miui.telephony;

public class SubscriptionInfo {
    final android.telephony.SubscriptionInfo mInfo;

    SubscriptionInfo(android.telephony.SubscriptionInfo info) {
        mInfo = info;
    }

    public String getDisplayName() {
        return mInfo.getDisplayName() == null ? null : mInfo.getDisplayName().toString();
    }

    public String getDisplayNumber() {
        return mInfo.getNumber();
    }
}
