/*
 * Holds one sdVideoView, set once in the constructor and never reassigned.
 */
package app.video.listener;

import mp3.music.download.player.music.search.vid.widget.sdVideoView;

public final class VideoViewHolder {
    public final sdVideoView videoView;

    public VideoViewHolder(sdVideoView view) {
        this.videoView = view;
    }
}
