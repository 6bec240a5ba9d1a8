/* Part of the stand-in for the Google Cast SDK (play-services-cast-framework) and its one local cast
 * device: see framework.media.RemoteMediaClient. */
package com.google.android.gms.cast;

public final class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    private MediaStatus() {
    }
}
