// Stand-in for the account SDK's InvalidResponseException: a response that could not be read.
package com.xiaomi.accountsdk.request;

public class InvalidResponseException extends Exception {
	public InvalidResponseException(String message, Throwable cause) {
		super(message, cause);
	}
}
