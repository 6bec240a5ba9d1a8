/* Part of the stand-in for the Google Cast SDK (play-services-cast-framework) and its one local cast
 * device: see framework.media.RemoteMediaClient. */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final RemoteMediaClient remoteMediaClient;

    CastSession(String sessionId, RemoteMediaClient remoteMediaClient) {
        super(sessionId);
        this.remoteMediaClient = remoteMediaClient;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
