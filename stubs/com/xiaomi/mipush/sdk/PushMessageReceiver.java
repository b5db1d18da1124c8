// Stand-in for the push SDK's PushMessageReceiver: turns a broadcast from the push service into a
// callback. Extras: "message_type" = "pass_through" | "arrived" | "clicked" (with "title",
// "description", "content") or "command" | "register" (with "command", "result_code" long).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra("message_type");
		if ("command".equals(type) || "register".equals(type)) {
			MiPushCommandMessage command = new MiPushCommandMessage(intent.getStringExtra("command"),
					intent.getLongExtra("result_code", 0));
			if ("register".equals(type)) {
				onReceiveRegisterResult(context, command);
			} else {
				onCommandResult(context, command);
			}
			return;
		}
		MiPushMessage message = new MiPushMessage();
		message.setTitle(intent.getStringExtra("title"));
		message.setDescription(intent.getStringExtra("description"));
		message.setContent(intent.getStringExtra("content"));
		if ("pass_through".equals(type)) {
			onReceivePassThroughMessage(context, message);
		} else if ("arrived".equals(type)) {
			onNotificationMessageArrived(context, message);
		} else if ("clicked".equals(type)) {
			onNotificationMessageClicked(context, message);
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
