// Stand-in for the push SDK's MiPushClient: records the registration and the user accounts set,
// readable through appId(), appKey() and accounts().
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MiPushClient {
	private static String sAppId;
	private static String sAppKey;
	private static final List<String> sAccounts = new ArrayList<String>();

	/** Registers the app with the push service. */
	public static void registerPush(Context context, String appId, String appKey) {
		// Only the ids are kept: no registration runs and no onReceiveRegisterResult follows,
		// unlike the push SDK.
		sAppId = appId;
		sAppKey = appKey;
	}

	/** Unregisters the app. */
	public static void unregisterPush(Context context) {
		sAppId = null;
		sAppKey = null;
	}

	/** Sets a user account. */
	public static void setUserAccount(Context context, String account, String category) {
		if (!sAccounts.contains(account)) {
			sAccounts.add(account);
		}
	}

	/** Unsets a user account. */
	public static void unsetUserAccount(Context context, String account, String category) {
		sAccounts.remove(account);
	}

	public static String appId() {
		return sAppId;
	}

	public static String appKey() {
		return sAppKey;
	}

	public static List<String> accounts() {
		return sAccounts;
	}
}
