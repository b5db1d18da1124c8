/*
 * Builds request signatures as Base64-encoded SHA-1 digests of a canonical plain text.
 */
package com.xiaomi.accountsdk.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SignatureUtil {
	public static String sha1(String value) {
		return sha1(value, Base64.NO_WRAP);
	}

	/**
	 * Hashes the UTF-8 bytes; null input gives null, and flags choose the Base64 format.
	 */
	public static String sha1(String value, int flags) {
		try {
			return value == null ? null : Base64
					.encodeToString(MessageDigest.getInstance("SHA1").digest(value.getBytes("UTF-8")), flags);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		throw new IllegalStateException("failed to SHA1");
	}

	public static String sign(String method, String uri, Map<String, String> data, String securityKey) {
		if (TextUtils.isEmpty(securityKey)) {
			throw new InvalidParameterException("security is not nullable");
		}
		boolean isFirst = true;
		List<String> planText = new ArrayList<String>();
		if (method != null) {
			method = method.toUpperCase();
			planText.add(method);
		}
		if (uri != null) {
			Uri parsedUri = Uri.parse(uri);
			String path = parsedUri.getEncodedPath();
			planText.add(path);
		}
		if (data != null && !data.isEmpty()) {
			TreeMap<String, String> sorted = new TreeMap<String, String>(data);
			for (Map.Entry<String, String> entry : sorted.entrySet()) {
				planText.add(String.format("%s=%s", entry.getKey(), entry.getValue()));
			}
		}
		planText.add(securityKey);
		StringBuilder builder = new StringBuilder();
		for (String part : planText) {
			if (!isFirst) {
				builder.append('&');
			} else {
				isFirst = false;
			}
			builder.append(part);
		}
		return sha1(builder.toString());
	}
}
