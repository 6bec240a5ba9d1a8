/* Part of the stand-in for the Wear OS data layer of Google Play services (play-services-wearable):
 * see LocalWearNetwork. */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface CapabilityApi {
    interface CapabilityListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    PendingResult<Status> addListener(GoogleApiClient client, CapabilityListener listener, Uri uri, int filterType);

    PendingResult<Status> removeListener(GoogleApiClient client, CapabilityListener listener);
}
