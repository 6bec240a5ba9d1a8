/*
 * Click listener for playback buttons, built with a mode: 0 toggles play and pause, 1 goes to the
 * previous track, and any other mode to the next. A null service makes the click do nothing.
 */
package app.media;

import android.view.View;

import app.playback.service.PlaybackService;

import mp3.music.download.player.music.search.activity.MainActivity;

public final class PlaybackClickListener implements View.OnClickListener {
    public final int mode;

    public PlaybackClickListener(int mode) {
        this.mode = mode;
    }

    /**
     * Mode 0 toggles the service in MediaStoreUtils; modes 1 and 2 use MainActivity.playbackService instead.
     */
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                PlaybackService service = MediaStoreUtils.playbackService;
                if (service != null) {
                    try {
                        // A click while playing pauses, otherwise it starts playback.
                        if (service.isPlaying()) {
                            MediaStoreUtils.playbackService.pause();
                        } else {
                            MediaStoreUtils.playbackService.play();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            case 1:
                PlaybackService mainPlayer = MainActivity.playbackService;
                if (mainPlayer != null) {
                    try {
                        // The current playing state is passed along with the skip.
                        mainPlayer.prev(mainPlayer.isPlaying());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            default:
                PlaybackService mainService = MainActivity.playbackService;
                if (mainService != null) {
                    try {
                        // Exceptions in this branch are swallowed without printing, unlike modes 0
                        // and 1.
                        mainService.next(mainService.isPlaying());
                    } catch (Exception e) {
                    }
                }
                return;
        }
    }
}
