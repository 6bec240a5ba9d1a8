/*
 * Wraps a remote IBinder as an IInterface and gives subclasses j3, a blocking transaction helper
 * that returns the reply parcel.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zza implements IInterface {
	public final IBinder a;

	public zza(IBinder iBinder) {
		this.a = iBinder;
	}

	@Override
	public final IBinder asBinder() {
		return this.a;
	}

	/**
	 * Flag 0 makes the call wait for the reply; readException rethrows an error written by the
	 * remote side. The data parcel is always recycled, and the reply is recycled here only on a
	 * RuntimeException, otherwise the caller must recycle it.
	 */
	public final Parcel j3(int code, Parcel data) throws RemoteException {
		Parcel obtain = Parcel.obtain();
		try {
			this.a.transact(code, data, obtain, 0);
			obtain.readException();
			return obtain;
		} catch (RuntimeException e) {
			obtain.recycle();
			throw e;
		} finally {
			data.recycle();
		}
	}
}
