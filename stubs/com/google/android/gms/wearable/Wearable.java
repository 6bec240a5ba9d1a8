/* Part of the stand-in for the Wear OS data layer of Google Play services (play-services-wearable):
 * see LocalWearNetwork. */
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api API = new Api("Wearable.API");
    public static final DataApi DataApi = LocalWearNetwork.INSTANCE;
    public static final MessageApi MessageApi = LocalWearNetwork.INSTANCE;
    public static final NodeApi NodeApi = LocalWearNetwork.INSTANCE;
    public static final CapabilityApi CapabilityApi = LocalWearNetwork.INSTANCE;

    private Wearable() {
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient(context);
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient(context);
    }
}
