package app.video.helper;

/**
 * Plain holder of a media path, a position, an index and a flag.
 */
public final class PlaybackSnapshot implements MediaItem {

    /**
     * Fields are public and unvalidated; callers fill them directly.
     */
    public String mediaPath;
    public long positionMs;
    public int index;
    public boolean enabled;
}
