// Stand-in for the account SDK's extended auth token, parsed from the sign-in stand-in's
// "backcallapi" token "serviceToken,ssecurity".
package com.xiaomi.accountsdk.account.data;

public class ExtendedAuthToken {
	public final String serviceToken;
	public final String security;
	private final String mToken;

	private ExtendedAuthToken(String serviceToken, String ssecurity, String token) {
		this.serviceToken = serviceToken;
		security = ssecurity;
		mToken = token;
	}

	/**
	 * Returns null for a token that is not two comma-separated parts.
	 */
	public static ExtendedAuthToken parse(String authToken) {
		String[] parts = authToken.split(",");
		return parts.length == 2 ? new ExtendedAuthToken(parts[0], parts[1], authToken) : null;
	}

	public String toPlain() {
		return mToken;
	}
}
