package tracks;

import app.callback.DispatchListener;

/**
 * One audio track of the playing video: index is its position in the player's track list (what
 * selectTrack takes), track wraps its MediaPlayer.TrackInfo (DispatchListener 0).
 */
public final class AudioTrackItem {
    public final int index;
    public final DispatchListener track;

    /**
     * index must stay the player's list position, even when only audio tracks are listed.
     */
    public AudioTrackItem(int index, DispatchListener track) {
        this.index = index;
        this.track = track;
    }
}
