// Stand-in for the account app's SIM activation service (bound by ActivateManager): verifies the SIM in a slot and reports each slot's status, answering through the ActivateCallback and the status broadcast.
package com.miui.milivetalk.stub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.xiaomi.accountsdk.activate.ActivateCallback;
import com.xiaomi.accountsdk.activate.ActivateService;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

public class ActivationStandIn extends ActivateService.Stub {
    public static final int NOT_VERIFIED = 1;
    public static final int VERIFIED = 3;

    private final Context mContext;
    /** Per slot; 0 (no status) until set or verified. */
    private final int[] mStatus = new int[2];

    public ActivationStandIn(Context context) {
        mContext = context.getApplicationContext();
    }

    /** A slot's status changes on the service's side (e.g. 1 not verified, 3 verified) and is broadcast. */
    public void setStatus(int slot, int status) {
        mStatus[slot] = status;
        broadcast(slot);
    }

    /** Verifies the SIM in the slot: its number as Android reports it becomes the activated phone. */
    @Override
    public void startActivateSim(int simIndex, int state, String error, String info, ActivateCallback callback,
            int category, boolean needChangeOptr) throws RemoteException {
        if (sim(simIndex) == null) {
            callback.onError(1, "no SIM in slot " + simIndex);
            return;
        }
        mStatus[simIndex] = VERIFIED;
        callback.onResult(info(simIndex));
        broadcast(simIndex);
    }

    @Override
    public void getActivateInfo(int simIndex, ActivateCallback callback) throws RemoteException {
        callback.onResult(info(simIndex));
    }

    private SubscriptionInfo sim(int slot) {
        return mContext.getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoForSimSlotIndex(slot);
    }

    private Bundle info(int slot) {
        Bundle info = new Bundle();
        info.putInt("activate_status", mStatus[slot]);
        if (mStatus[slot] == VERIFIED && sim(slot) != null) {
            info.putString("activate_phone", sim(slot).getNumber());
        }
        return info;
    }

    private void broadcast(int slot) {
        Intent intent = new Intent(ActivateStatusReceiver.ACTION_ACTIVATE_STATUS_CHANGED).putExtras(info(slot));
        mContext.sendBroadcast(intent.putExtra(ActivateStatusReceiver.EXTRA_SIM_INDEX, slot));
    }
}
