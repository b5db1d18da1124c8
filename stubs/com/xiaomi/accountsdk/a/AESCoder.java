// Stand-in for the account SDK's AES text cipher keyed by the ssecurity: AES/CBC through
// SecureRequestWrapper.EncryptionUtils.newAESCipher, cipher text as Base64 NO_WRAP.
package com.xiaomi.accountsdk.a;

import com.miui.milivetalk.utils.SecureRequestWrapper.EncryptionUtils;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.utils.TextCipher;

public class AESCoder implements TextCipher {
	private final String mSecurity;

	public AESCoder(String ssecurity) {
		mSecurity = ssecurity;
	}

	@Override
	public String encrypt(String input) throws CipherException {
		try {
			return EncryptionUtils.encodeString(mSecurity, input, "UTF-8");
		} catch (Exception e) {
			throw new CipherException("failed to encrypt", e);
		}
	}

	@Override
	public String decrypt(String input) throws CipherException {
		try {
			return EncryptionUtils.decodeString(mSecurity, input, "UTF-8");
		} catch (Exception e) {
			throw new CipherException("failed to decrypt", e);
		}
	}
}
