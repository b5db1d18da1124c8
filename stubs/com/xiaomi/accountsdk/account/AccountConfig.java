// Stand-in for the account SDK's AccountConfig: only the base URL constant (no real host).
package com.xiaomi.accountsdk.account;

public class AccountConfig {
	public static final String URL_ACCOUNT_BASE = "https://account.example/";
}
