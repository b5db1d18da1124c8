/*
 * Receives callbacks from the push SDK's receiver base class. Every callback logs at info level
 * and the full message at verbose level, then defers to the base class, except a notification
 * click. A click opens whatever activity handles the com.miui.milivetalk.HOME action, in a new
 * task, whatever the message contains.
 */
package com.miui.milivetalk.push;

import android.content.Context;
import android.content.Intent;

import com.miui.milivetalk.utils.Logger;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class PushReceiver extends PushMessageReceiver {
    
    private static final String TAG = "PushReceiver";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Logger.i(TAG, "onReceivePassThroughMessage");
        Logger.v(TAG, "onReceivePassThroughMessage: %s.", message);
        super.onReceivePassThroughMessage(context, message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Logger.i(TAG, "onNotificationMessageArrived");
        Logger.v(TAG, "onNotificationMessageArrived: %s.", message);
        super.onNotificationMessageArrived(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Logger.i(TAG, "onNotificationMessageClicked");
        Logger.v(TAG, "onNotificationMessageClicked: %s.", message);
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity; the
        // clicked message is only logged and never passed to the activity.
        Intent intent = new Intent("com.miui.milivetalk.HOME");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Logger.i(TAG, "onCommandResult");
        Logger.v(TAG, "onCommandResult: %s.", message);
        super.onCommandResult(context, message);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // The registration result is only logged; the account was already bound right after the
        // register call in PushManager.registerPush.
        Logger.i(TAG, "onReceiveRegisterResult");
        Logger.v(TAG, "onReceiveRegisterResult: %s.", message);
        super.onReceiveRegisterResult(context, message);
    }

}
