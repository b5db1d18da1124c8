/*
 * Runs SIM activation on a worker thread. startActionActivateSim sends an intent with a private
 * action, and IntentService delivers it to onHandleIntent off the main thread.
 * handleActionActivateSim then reads the activation info for subscriptions 0 and 1 and asks
 * ActivateManager to activate each one whose status is not 0, 2 or 3.
 */
package com.miui.milivetalk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.milivetalk.utils.Logger;
import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class LivetalkIntentService extends IntentService {
    private static final String TAG = "LivetalkIntentService";

    private static final String ACTION_ACTIVATE_SIM = "service.action.activatesim";

    public static void startActionActivateSim(Context context) {
        Logger.i(TAG, "startActionActivateSim");
        Intent intent = new Intent(context, LivetalkIntentService.class);
        intent.setAction(ACTION_ACTIVATE_SIM);
        context.startService(intent);
    }

    public LivetalkIntentService() {
        super("LivetalkIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or any action other than ACTION_ACTIVATE_SIM, is ignored.
        if (intent != null) {
            if (ACTION_ACTIVATE_SIM.equals(intent.getAction())) {
                handleActionActivateSim();
            }
        }
    }

    private void handleActionActivateSim() {
        Logger.i(TAG, "handleActionActivateSim");
        Context context = getApplicationContext();
        // Only subscription ids 0 and 1 are checked, in that order. Each is judged on its own, so
        // one SIM can be activated while the other is skipped.
        for (int subId = 0; subId < 2; subId++) {
            Bundle activateInfo = ActivateStatusReceiver.getActivateInfo(subId);
            if (activateInfo != null) {
                // A Bundle without this key reads as 0, which falls into the skip cases below.
                int activateStatus = activateInfo.getInt("activate_status");
                Logger.i(TAG, " sim %s get activate status is %s.", subId, activateStatus);
                // Statuses 0, 2 and 3 leave the SIM alone. Every other value starts activation,
                // for example status 1 on subId 0 calls startActivateSim(context, 0).
                switch (activateStatus) {
                    case 0:
                    case 2:
                    case 3:
                        break;
                    default:
                        startActivateSim(context, subId);
                        break;
                }
            } else {
                // A missing Bundle skips that SIM with only a log line; the loop still goes on to
                // the next id.
                Logger.i(TAG, "sim %s getActivateInfo is null.", subId);
            }
        }
    }

    private void startActivateSim(Context context, int subId) {
        ActivateManager.getInstance(context).startActivateSim(
                subId,
                2,
                null,
                null,
                256,
                false);
    }
}
