/*
 * Static helpers around the account SDK's activation status. initActivateStatus registers a
 * listener that stores each slot's activated number in the call settings cache, then asks for a
 * refresh of all slots. The getters read the receiver's per-slot info bundle, and the start
 * methods launch activation either through the intent service or directly through ActivateManager.
 */
package com.miui.milivetalk.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.livetalk.phone.call.CallSettingsUtil;
import com.miui.milivetalk.service.LivetalkIntentService;
import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

public class ActivateUtil {
    private static final String TAG = "ActivateUtil";

    private ActivateUtil() {
    }

    public static void initActivateStatus(final Context context) {
        Logger.i(TAG, "initActivateStatus");
        ActivateStatusReceiver.init(context);
        // The listener is added before the refresh below, so updates from that refresh can reach
        // it.
        ActivateStatusReceiver.addListener(new ActivateStatusReceiver.ActivateStatusListener() {
            @Override
            public void onActivateStatusChanged(int slot, ActivateStatusReceiver.Event event, Bundle bundle) {
                String phone = getActivatedNumber(slot);
                Logger.i(TAG, "onActivateStatusChanged slot:%s, isPhoneEmpty:%s",
                        slot, TextUtils.isEmpty(phone));
                // An empty or null number is still written, which replaces the cached value for
                // that slot.
                CallSettingsUtil.setCachedSimCardNumber(context, slot, phone);
            }
        });
        // -1: update all slots
        ActivateStatusReceiver.updateActivateInfo(context, -1);
        Logger.i(TAG, "updateActivateInfo end");
    }

    /**
     * start sim activate process
     */
    public static void startActivateSimCard(Context context) {
        // Goes through LivetalkIntentService, whereas startActivateSim below calls ActivateManager
        // directly.
        LivetalkIntentService.startActionActivateSim(context);
    }

    /**
     * start a sim's activate process.
     *
     * @param slotId the sim's slot id
     */
    public static void startActivateSim(Context context, int slotId) {
        ActivateManager.getInstance(context).startActivateSim(
                slotId,
                2,
                null,
                null,
                256,
                false);
    }

    /**
     * get sim's activate status
     *
     * @param slotId the sim's slot id
     * @return sim's activate status
     */
    public static int getSimActivateStatus(int slotId) {
        Bundle bundle = ActivateStatusReceiver.getActivateInfo(slotId);
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so 0 comes back both for "no info" and
            // for a stored status of 0.
            return bundle.getInt("activate_status");
        } else {
            return 0;
        }
    }

    public static String getActivatedNumber(int slot) {
        // Negative slots read slot 0.
        final int slotId = (slot < 0 ? 0 : slot);
        final Bundle bundle = ActivateStatusReceiver.getActivateInfo(slotId);
        // "" only when there is no bundle; a bundle without the key gives null from getString.
        return bundle == null ? "" : bundle.getString("activate_phone");
    }
}
