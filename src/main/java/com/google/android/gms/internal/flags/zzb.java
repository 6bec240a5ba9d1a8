/*
 * Service-side Binder that is its own IInterface. onTransact checks the interface token for codes
 * in the application range and hands them to j3, which throws NullPointerException in this class.
 */
package com.google.android.gms.internal.flags;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zzb extends Binder implements IInterface {
	@Override
	public IBinder asBinder() {
		return this;
	}

	public boolean j3(int code, Parcel in, Parcel parcel) {
		throw null;
	}

	@Override
	public boolean onTransact(int code, Parcel in, Parcel parcel, int i) throws RemoteException {
		// 16777215 is Binder's last application code; higher codes first get Binder's default
		// handling, and fall through to j3 only if that returns false.
		if (code > 16777215) {
			if (super.onTransact(code, in, parcel, i)) {
				return true;
			}
		} else {
			// Throws SecurityException if the caller's token differs from
			// getInterfaceDescriptor().
			in.enforceInterface(getInterfaceDescriptor());
		}
		return j3(code, in, parcel);
	}
}
