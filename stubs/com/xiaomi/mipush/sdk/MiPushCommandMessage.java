// Stand-in for the push SDK's MiPushCommandMessage: a command (e.g. register) and its result code.
package com.xiaomi.mipush.sdk;

/**
 * Lacks the push SDK's getCommand and getResultCode.
 */
public class MiPushCommandMessage {
	private final String mCommand;
	private final long mResultCode;

	public MiPushCommandMessage(String command, long resultCode) {
		mCommand = command;
		mResultCode = resultCode;
	}

	@Override
	public String toString() {
		return mCommand + ":" + mResultCode;
	}
}
