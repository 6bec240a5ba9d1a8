/*
 * Remote call that, given a connected cast client and a task completion source, wraps the display
 * client and that source in a zzac object and passes it to the client's service. The parcel comes
 * from the service's j3, zzc.d writes the zzac object into it, and m3 receives it with 6.
 */
package com.google.android.gms.cast;

import android.os.DeadObjectException;
import android.os.Parcel;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.internal.cast.zzef;
import com.google.android.gms.internal.cast.zzek;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzz implements RemoteCall {
	public final CastRemoteDisplayClient a;

	public zzz(CastRemoteDisplayClient castRemoteDisplayClient) {
		this.a = castRemoteDisplayClient;
	}

	@Override
	public final void accept(Object anyClient, Object taskCompletionSource) throws DeadObjectException {
		// Both casts throw ClassCastException if the call is given other types.
		BaseGmsClient client = (zzef) anyClient;
		TaskCompletionSource source = (TaskCompletionSource) taskCompletionSource;
		// accept never completes the task itself; the source only reaches the zzac object.
		zzac callbacks = new zzac(this.a, source);
		com.google.android.gms.internal.cast.zza service = (zzek) client.getService();
		Parcel parcel = service.j3();
		com.google.android.gms.internal.cast.zzc.d(parcel, callbacks);
		service.m3(6, parcel);
	}
}
