/*
 * Signs requests by passing method, URI, parameters and key unchanged to SignatureUtil.sign and
 * returning its result.
 */
package com.xiaomi.accountsdk.utils;

import com.xiaomi.accountsdk.account.AccountConfig;

import java.util.Map;

public class RequestSigner {
	private static final String SECURITY_TOKEN_URL = AccountConfig.URL_ACCOUNT_BASE + "/user/getSecurityToken";
	private static final String PLAN_TEXT_URL = AccountConfig.URL_ACCOUNT_BASE + "/user/getPlanText";

	private static final Integer DEFAULT_VALUE = 0;

	public static String sign(String method, String uri, Map<String, String> params, String securityKey) {
		return SignatureUtil.sign(method, uri, params, securityKey);
	}
}
