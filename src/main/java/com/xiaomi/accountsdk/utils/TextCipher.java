/*
 * Contract for reversible string encryption; both directions fail with CipherException.
 */
package com.xiaomi.accountsdk.utils;

import com.xiaomi.accountsdk.request.CipherException;

public interface TextCipher {
	String encrypt(String input) throws CipherException;
	String decrypt(String input) throws CipherException;
}
