// Stand-in for the account SDK's ActivateCallback binder interface (local-binder style: asInterface
// returns the callback object behind a binder of this process, null for any other binder).
package com.xiaomi.accountsdk.activate;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ActivateCallback extends IInterface {
	void onResult(Bundle result) throws RemoteException;

	void onError(int errorCode, String errorMessage) throws RemoteException;

	/**
	 * With no onTransact, remote calls never reach these methods, unlike an AIDL-generated Stub.
	 */
	abstract class Stub extends Binder implements ActivateCallback {
		private static final String DESCRIPTOR = "com.xiaomi.accountsdk.activate.ActivateCallback";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ActivateCallback asInterface(IBinder binder) {
			return binder == null ? null : (ActivateCallback) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
