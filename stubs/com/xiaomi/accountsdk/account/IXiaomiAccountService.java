// Stand-in for the account app's account service interface: getCUserId(Account) gives the account's user id.
// Stub is its local-binder stub; asInterface(IBinder) returns the service object behind a binder of this process.
package com.xiaomi.accountsdk.account;

import android.accounts.Account;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IXiaomiAccountService extends IInterface {
	String getCUserId(Account account) throws RemoteException;

	abstract class Stub extends Binder implements IXiaomiAccountService {
		private static final String DESCRIPTOR = "com.xiaomi.accountsdk.account.IXiaomiAccountService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * For a binder of another process this gives null, where an AIDL-generated Stub returns a
		 * proxy.
		 */
		public static IXiaomiAccountService asInterface(IBinder binder) {
			return binder == null ? null : (IXiaomiAccountService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
