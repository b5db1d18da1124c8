/*
 * Receives a broadcast whose content extra holds a JSON push payload, reads a message type and a
 * data object from it, and hands both to the handler that PushMessageFactory picks for that type.
 * The broadcast's title and description extras are wrapped together with the raw JSON in a
 * MiPushMessage, so handlers get the same message shape as from the push SDK.
 */
package com.miui.milivetalk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.milivetalk.utils.Logger;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PhonePushReceiver extends BroadcastReceiver {

    private static final String TAG = "PhonePushReceiver";

    private static final String EXTRA_PUSH_TITLE = "push_title";
    private static final String EXTRA_PUSH_DESC = "push_desc";
    private static final String EXTRA_PUSH_CONTENT = "push_content";

    private static final String PUSH_MESSAGE_TYPE = "message_type";
    private static final String PUSH_MESSAGE_DATA = "message_data";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i(TAG, "onReceive()");

        // A missing or empty content extra stops handling here, before any JSON parsing.
        String pushContent = intent.getStringExtra(EXTRA_PUSH_CONTENT);
        if (TextUtils.isEmpty(pushContent)) {
            Logger.w(TAG, "onReceive() content is null");
            return;
        }

        Logger.i(TAG, "onReceive() content: %s", pushContent);
        try {
            // Both keys are required: content that is not JSON, or that lacks message_type or
            // message_data, throws JSONException, which is only logged.
            JSONObject json = new JSONObject(pushContent);
            String messageType = json.getString(PUSH_MESSAGE_TYPE);
            JSONObject data = json.getJSONObject(PUSH_MESSAGE_DATA);
            if (data == null) {
                return;
            }
            // Any type the factory does not list yields null, so such messages are logged and
            // dropped without running a handler.
            PushMessageFactory.PushHandle handle = PushMessageFactory.createPushgHandle(messageType);
            if (handle == null) {
                Logger.w(TAG, "onReceive(): unknown messgage: %s", pushContent);
                return;
            }
            MiPushMessage message = new MiPushMessage();
            message.setTitle(intent.getStringExtra(EXTRA_PUSH_TITLE));
            message.setDescription(intent.getStringExtra(EXTRA_PUSH_DESC));
            message.setContent(pushContent);

            handle.handlePushMessage(context, message, data);
        } catch (JSONException e) {
            Logger.e(TAG, e, "onReceive() json parse");
        }
    }
}
