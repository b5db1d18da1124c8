// Stand-in for the account SDK's ActivateService binder interface (local-binder style: asInterface
// returns the service object behind a binder of this process, null for any other binder).
package com.xiaomi.accountsdk.activate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ActivateService extends IInterface {
	void startActivateSim(int simIndex, int state, String error, String info, ActivateCallback callback,
			int category, boolean needChangeOptr) throws RemoteException;

	void getActivateInfo(int simIndex, ActivateCallback callback) throws RemoteException;

	/**
	 * With no onTransact, remote calls never reach these methods, unlike an AIDL-generated Stub.
	 */
	abstract class Stub extends Binder implements ActivateService {
		private static final String DESCRIPTOR = "com.xiaomi.accountsdk.activate.ActivateService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ActivateService asInterface(IBinder binder) {
			return binder == null ? null : (ActivateService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
