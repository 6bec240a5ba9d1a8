/* Part of the stand-in for the Wear OS data layer of Google Play services (play-services-wearable):
 * see LocalWearNetwork. */
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class MessageClient {
    private final Context context;

    MessageClient(Context context) {
        this.context = context;
    }

    /** Answers the request id, or fails with TARGET_NODE_NOT_CONNECTED. */
    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        int requestId = LocalWearNetwork.INSTANCE.send(context, nodeId, path, data);
        if (requestId < 0) {
            return Tasks.forException(new ApiException(new Status(LocalWearNetwork.TARGET_NODE_NOT_CONNECTED)));
        }
        // Already complete here; in Play services the task completes after the send.
        return Tasks.forResult(requestId);
    }
}
