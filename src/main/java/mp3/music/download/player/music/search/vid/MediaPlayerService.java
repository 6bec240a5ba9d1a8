package mp3.music.download.player.music.search.vid;

import app.player.MediaPlayerHost;

/**
 * Holds the player of the video that is open, so it outlives a view (set by sdVideoView, cleared
 * when the player is released).
 */
public final class MediaPlayerService {
    /**
     * One static slot serves the whole process, and setting it replaces any earlier host.
     */
    public static MediaPlayerHost instance;

    /**
     * No instances: only the static slot is used.
     */
    private MediaPlayerService() {
    }

    public static void setInstance(MediaPlayerHost host) {
        instance = host;
    }
}
