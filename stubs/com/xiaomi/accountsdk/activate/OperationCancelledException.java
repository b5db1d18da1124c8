// Stand-in for the account SDK's OperationCancelledException: the activation request was cancelled.
package com.xiaomi.accountsdk.activate;

public class OperationCancelledException extends Exception {
	public OperationCancelledException() {
	}
}
