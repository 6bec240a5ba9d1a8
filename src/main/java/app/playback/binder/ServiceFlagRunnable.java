package app.playback.binder;

import mp3.music.download.player.music.search.activity.MediaPlaybackService;

/**
 * Delayed flag update on the service: mode 0 marks it ready to resume, other modes clear remoteStateChanging;
 * both skip when no player exists.
 */
public final class ServiceFlagRunnable implements Runnable {

    public final int mode;
    public final MediaPlaybackService service;

    public ServiceFlagRunnable(MediaPlaybackService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                MediaPlaybackService s = service;
                if (s.player != null) {
                    s.resumeOnConnect = true;
                }
                return;
            }
            default: {
                MediaPlaybackService s = service;
                if (s.player != null) {
                    s.remoteStateChanging = false;
                }
            }
        }
    }
}
