/*
 * Client proxy for the advertising-ID service interface named in its token. Each method writes
 * that token, sends one transaction through the inherited j3, reads one reply value and then
 * recycles the reply, since j3 leaves that to its caller.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzd extends zza implements zzf {
	public zzd(IBinder iBinder) {
		super(iBinder);
	}

	@Override
	public final String zzc() throws RemoteException {
		Parcel obtain = Parcel.obtain();
		obtain.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
		Parcel transact = j3(1, obtain);
		// readString may yield null if the service wrote a null string.
		String readString = transact.readString();
		transact.recycle();
		return readString;
	}

	@Override
	public final boolean zzd() throws RemoteException {
		Parcel obtain = Parcel.obtain();
		obtain.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
		Parcel transact = j3(6, obtain);
		int unused = zzc.a;
		// Any nonzero int counts as true, so both 1 and -1 give true.
		boolean a = transact.readInt() != 0;
		transact.recycle();
		return a;
	}

	@Override
	public final boolean zze() throws RemoteException {
		Parcel obtain = Parcel.obtain();
		obtain.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
		int unused = zzc.a;
		// Unlike the other two methods, this request carries one int argument, 1, after the token.
		obtain.writeInt(1);
		Parcel transact = j3(2, obtain);
		boolean a = transact.readInt() != 0;
		transact.recycle();
		return a;
	}
}
