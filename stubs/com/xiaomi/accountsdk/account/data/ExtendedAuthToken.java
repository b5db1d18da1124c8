// Stand-in for the account SDK's extended auth token, parsed from the sign-in stand-in's
// "backcallapi" token "serviceToken,ssecurity".
package com.xiaomi.accountsdk.account.data;

public class a {
	public final String a;
	public final String b;
	private final String mToken;

	private a(String serviceToken, String ssecurity, String token) {
		a = serviceToken;
		b = ssecurity;
		mToken = token;
	}

	/**
	 * Returns null for a token that is not two comma-separated parts.
	 */
	public static a a(String authToken) {
		String[] parts = authToken.split(",");
		return parts.length == 2 ? new a(parts[0], parts[1], authToken) : null;
	}

	public String a() {
		return mToken;
	}
}
