/*
 * Runs when a track finishes: takes the service wake lock with a timeout, then sends messages 1
 * and 2, in that order, to the PlaybackHandler the wrapper holds in handler.
 */
package app.playback.binder;

import android.media.MediaPlayer;

import mp3.music.download.player.music.search.activity.MediaPlaybackService;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MediaPlayerWrapper owner;

    public PlaybackCompletionListener(MediaPlayerWrapper ownerService) {
        this.owner = ownerService;
    }

    @Override
    public final void onCompletion(MediaPlayer what) {
        MediaPlaybackService service = (MediaPlaybackService) this.owner.service;
        // hold the wake lock for up to 30 seconds while the completion is handled
        service.wakeLock.acquire(30000);
        // The handler field must already hold a PlaybackHandler or this call fails.
        PlaybackHandler handler = (PlaybackHandler) this.owner.handler;
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(2);
    }
}
