/*
 * Carries an ActivateCallback binder across processes as a Parcelable. Reading rebuilds a callback
 * proxy from the strong binder, writing sends that binder back, and CREATOR delegates both steps
 * to its own helper methods.
 */
package com.xiaomi.accountsdk.activate;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivateServiceResponse implements Parcelable {
	private ActivateCallback mCallback;

	public ActivateServiceResponse(Parcel parcel) {
		mCallback = ActivateCallback.Stub.asInterface(parcel.readStrongBinder());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Requires mCallback to be set; only the Parcel constructor assigns it.
		dest.writeStrongBinder(mCallback.asBinder());
	}

	public static final Creator<ActivateServiceResponse> CREATOR = new Creator<ActivateServiceResponse>() {
		@Override
		public ActivateServiceResponse createFromParcel(Parcel parcel) {
			return readFrom(parcel);
		}

		@Override
		public ActivateServiceResponse[] newArray(int size) {
			// Returns an array of null slots of the given size, as Parcelable arrays require.
			return newArrayOf(size);
		}

		public ActivateServiceResponse readFrom(Parcel parcel) {
			return new ActivateServiceResponse(parcel);
		}

		public ActivateServiceResponse[] newArrayOf(int size) {
			return new ActivateServiceResponse[size];
		}
	};
}
