// Stand-in for the account SDK's CipherException: a failed encryption or decryption.
package com.xiaomi.accountsdk.request;

public class CipherException extends Exception {
	public CipherException(String message, Throwable cause) {
		super(message, cause);
	}
}
