// Stand-in for the account SDK's CloudServiceFailureException: the activation service failed.
package com.xiaomi.accountsdk.activate;

public class CloudServiceFailureException extends Exception {
	public CloudServiceFailureException(String message) {
		super(message);
	}

	public CloudServiceFailureException(Throwable cause) {
		super(cause);
	}

	public CloudServiceFailureException(Throwable cause, int failureType) {
		super("activation failure " + failureType, cause);
	}
}
