/*
 * Mirrors the play or pause state reported by a cast receiver onto the local playback service, so
 * that pressing play or pause on the remote side plays or pauses here too. It acts only when cast
 * is available, a session is active, casting is on and sync is enabled.
 */
package app.playback.binder;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import mp3.music.download.player.music.search.activity.MediaPlaybackService;

public final class CastStatusCallback extends RemoteMediaClient.Callback {
    public final MediaPlaybackService service;

    public CastStatusCallback(MediaPlaybackService mediaPlaybackService) {
        this.service = mediaPlaybackService;
    }
    @Override
    public final void onStatusUpdated() {
        if (!service.castAvailable)
            return;
        if (!service.castSessionActive)
            return;
        // Other remote states, such as buffering or idle, fall through with no effect.
        if (service.castActive && service.castSyncEnabled) {
            int remoteState = service.remoteMediaClient.getPlayerState();
            switch (remoteState) {
                case MediaStatus.PLAYER_STATE_PLAYING: {
                    service.remoteStateChanging = true;
                    service.playerHandler.postDelayed(new ServiceFlagRunnable(service, 1), 500);
                    service.play();
                    break;
                }
                case MediaStatus.PLAYER_STATE_PAUSED: {
                    service.remoteStateChanging = true;
                    service.playerHandler.postDelayed(new ServiceFlagRunnable(service, 1), 500);
                    service.pause();
                    break;
                }
            }
        }
        return;
    }
}
