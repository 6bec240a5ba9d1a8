/*
 * Recovers from a dead media server by replacing the wrapper's MediaPlayer with a fresh one and
 * queuing a delayed message 3 on its handler; every other error is reported unhandled.
 */
package app.playback.binder;

import android.media.MediaPlayer;
import android.os.PowerManager;

import mp3.music.download.player.music.search.activity.MediaPlaybackService;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final MediaPlayerWrapper owner;

    public PlaybackErrorListener(MediaPlayerWrapper ownerService) {
        this.owner = ownerService;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                // The new player gets the same wake lock as in the wrapper constructor but no data
                // source or listeners until setDataSource runs again.
                owner.prepared = false;
                ((MediaPlayer) owner.player).release();
                MediaPlayer player = new MediaPlayer();
                owner.player = player;
                player.setWakeMode((MediaPlaybackService) owner.service, PowerManager.PARTIAL_WAKE_LOCK);
                // notify the handler after two seconds
                PlaybackHandler handler = (PlaybackHandler) this.owner.handler;
                handler.sendMessageDelayed(handler.obtainMessage(3), 2000);
                // Returning true marks the error handled, so MediaPlayer skips the completion
                // callback; returning false for other errors lets that callback run.
                return true;
            default:
                break;
        }
        return false;
    }
}
