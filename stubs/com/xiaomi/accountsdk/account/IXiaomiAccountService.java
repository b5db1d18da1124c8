// Stand-in for the account app's account service interface: d(Account) gives the account's user id.
// a_2 is its local-binder stub; a(IBinder) returns the service object behind a binder of this process.
package com.xiaomi.accountsdk.account;

import android.accounts.Account;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface a extends IInterface {
	String d(Account account) throws RemoteException;

	abstract class a_2 extends Binder implements a {
		private static final String DESCRIPTOR = "com.xiaomi.accountsdk.account.a";

		public a_2() {
			attachInterface(this, DESCRIPTOR);
		}

		public static a a(IBinder binder) {
			return binder == null ? null : (a) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
