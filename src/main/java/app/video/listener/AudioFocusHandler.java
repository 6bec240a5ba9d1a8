/*
 * Pauses the floating video player when audio focus is lost, whether for good or for a short time;
 * gains and ducking are ignored.
 */
package app.video.listener;

import android.media.AudioManager;

import mp3.music.download.player.music.search.vid.videoflt;

/**
 * Audio focus of the floating video player (mode 1): losing focus pauses it.
 */
public final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
    public final int mode;
    public final videoflt player;

    public AudioFocusHandler(int mode, videoflt player) {
        this.mode = mode;
        this.player = player;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // Only a permanent loss clears the flag; a transient loss pauses playback but leaves
            // it set.
            player.hasAudioFocus = false;
            player.pausePlayback();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            player.pausePlayback();
        }
    }
}
