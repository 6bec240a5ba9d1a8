package app.video.helper;

/**
 * A row of the videos tab (a video folder: PlaybackSnapshot).
 */
public interface MediaItem {
}
