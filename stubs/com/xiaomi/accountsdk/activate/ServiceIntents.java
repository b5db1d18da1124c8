// Stand-in for the account SDK's ServiceIntents: the action the activation service is bound with.
package com.xiaomi.accountsdk.activate;

public class ServiceIntents {
	public static final String ACTION_ACTIVATE_SERVICE = "com.xiaomi.action.ACTIVATE_SERVICE";
}
