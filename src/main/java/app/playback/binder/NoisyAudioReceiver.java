/*
 * Pauses playback when the system reports audio is about to become noisy, such as headphones being
 * unplugged. Mode says which screen wrapper is and how to pause it: 0 an Audio_preview, 1 a
 * fltser, any other value a videoflt.
 */
package app.playback.binder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import mp3.music.download.player.music.search.activity.Audio_preview;
import mp3.music.download.player.music.search.activity.fltser;
import mp3.music.download.player.music.search.vid.videoflt;

public final class NoisyAudioReceiver extends BroadcastReceiver {

    public final int mode;
    /**
     * Must be the class that mode expects; a mismatch throws ClassCastException on the first noisy
     * broadcast.
     */
    public final ContextWrapper wrapper;

    public NoisyAudioReceiver(ContextWrapper wrapper, int mode) {
        super();
        this.mode = mode;
        this.wrapper = wrapper;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        ContextWrapper w = wrapper;
        switch (mode) {
            case 0: {
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                    Audio_preview a = (Audio_preview) w;
                    MediaPlayer mediaplayer = a.mediaPlayer;
                    // Nothing happens with no player or one already paused; after a pause the
                    // screen redraws its play state.
                    if (mediaplayer != null && mediaplayer.isPlaying()) {
                        a.mediaPlayer.pause();
                        a.updatePlayState();
                    }
                }
                return;
            }
            case 1: {
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                    fltser f = (fltser) w;
                    MediaPlayer mediaplayer = f.mediaPlayer;
                    if (mediaplayer != null && mediaplayer.isPlaying()) {
                        f.mediaPlayer.pause();
                        f.refreshUi();
                    }
                }
                return;
            }
            default: {
                String action = intent.getAction();
                // Compares the action ignoring case, then pauses without checking whether the
                // video is playing.
                if (!action.equalsIgnoreCase("android.media.AUDIO_BECOMING_NOISY")) {
                    return;
                }
                videoflt v = (videoflt) w;
                v.pausePlayback();
                return;
            }
        }
    }
}
