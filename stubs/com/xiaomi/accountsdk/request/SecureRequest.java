// Stand-in for the account SDK's request encryption and signing.
// Scheme (the server stand-in checks a request the same way):
//   1. every param whose value is not null is sent under its own key with its value encrypted by
//      the given cipher (com.xiaomi.accountsdk.a.AESCoder: AES, Base64 NO_WRAP); null values are left out;
//   2. "signature" = SignatureUtil.sign(method, path, the encrypted params, ssecurity), i.e. the
//      Base64 SHA-1 of "METHOD&<encoded path of path>&k1=v1&k2=v2...&ssecurity" with the keys
//      sorted and the values as sent (encrypted).
// To verify: take every received field but "signature", sign them the same way, compare, then
// decrypt each value with new com.xiaomi.accountsdk.a.AESCoder(ssecurity).decrypt(value).
package com.xiaomi.accountsdk.request;

import com.xiaomi.accountsdk.utils.SignatureUtil;
import com.xiaomi.accountsdk.utils.TextCipher;

import java.util.HashMap;
import java.util.Map;

public class SecureRequest {
	public static Map<String, String> encryptParams(String method, String path, Map<String, String> params, String ssecurity,
			TextCipher cipher) throws CipherException {
		Map<String, String> result = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (param.getValue() != null) {
					result.put(param.getKey(), cipher.encrypt(param.getValue()));
				}
			}
		}
		result.put("signature", SignatureUtil.sign(method, path, result, ssecurity));
		return result;
	}
}
