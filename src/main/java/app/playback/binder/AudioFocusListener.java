/*
 * Translates audio focus changes into pause and resume actions on the component that created the
 * listener, chosen by an integer mode fixed at construction. Mode 0 casts the target to
 * Audio_preview, mode 1 to MediaPlaybackService, and any other value to fltser, so the target
 * passed in must match the mode or the cast throws. The two player modes share one scheme: a full
 * loss pauses and clears resumeAfterFocus, a transient loss pauses only if playing and sets that
 * flag, and a gain restarts playback only when the flag was set. The service mode does no work
 * itself and instead posts the change to its handler.
 */
package app.playback.binder;

import android.content.ContextWrapper;
import android.media.AudioManager;
import android.os.Message;

import mp3.music.download.player.music.search.activity.Audio_preview;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import mp3.music.download.player.music.search.activity.fltser;

// Audio focus handling: pause on focus loss, resume on regain (Audio_preview, fltser);
// MediaPlaybackService gets the change forwarded to its handler.
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Picks the target type and branch; only 0 and 1 are special, and every other value takes the
     * fltser path.
     */
    public final int mode;
    /**
     * Must be an instance of the class that the mode casts to; it is held for the listener's
     * lifetime.
     */
    public final ContextWrapper target;

    public AudioFocusListener(ContextWrapper target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        switch (mode) {
            case 0: {
                // Audio_preview: if mediaPlayer is null, abandon audio focus and bail.
                Audio_preview pact = (Audio_preview) target;
                // With no player there is nothing to pause or resume, so the listener removes
                // itself and stops getting further focus callbacks.
                if (pact.mediaPlayer == null) {
                    pact.audioManager.abandonAudioFocus(this);
                    return;
                }
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // A permanent loss clears the flag, so a later gain does not restart
                        // playback.
                        pact.resumeAfterFocus = false;
                        pact.mediaPlayer.pause();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // Pause and remember to resume.
                        if (pact.mediaPlayer.isPlaying()) {
                            // Because isPlaying is checked first, a transient loss while already
                            // paused leaves the flag false, and the next gain keeps playback
                            // paused.
                            pact.resumeAfterFocus = true;
                            pact.mediaPlayer.pause();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // Example: while playing, a transient loss sets the flag and pauses; the
                        // gain then clears it and calls startPlayback, and a second gain does
                        // nothing.
                        if (pact.resumeAfterFocus) {
                            pact.resumeAfterFocus = false;
                            pact.startPlayback();
                        }
                        break;
                    default:
                        break;
                }
                // Runs after every focus change that reaches the switch, so the play state shown
                // matches whatever the case left behind.
                pact.updatePlayState();
                return;
            }
            case 1: {
                // MediaPlaybackService: forwarded to the service delay-handler queue
                MediaPlaybackService mpsvc = (MediaPlaybackService) target;
                // Message 4 carries the raw focus change in arg1, and arg2 is unused; the
                // service's handler decides what to do on its own looper.
                Message msg = mpsvc.playerHandler.obtainMessage(4, focusChange, 0);
                msg.sendToTarget();
                return;
            }
            default: {
                // fltser: if mediaPlayer is null, abandon audio focus and bail.
                fltser pact3 = (fltser) target;
                // Same rules as the Audio_preview branch, but playback restarts through the static
                // fltser.startPlayback and the view updates through refreshUi.
                if (pact3.mediaPlayer == null) {
                    pact3.audioManager.abandonAudioFocus(this);
                    return;
                }
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS:
                        pact3.resumeAfterFocus = false;
                        pact3.mediaPlayer.pause();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        if (pact3.mediaPlayer.isPlaying()) {
                            pact3.resumeAfterFocus = true;
                            pact3.mediaPlayer.pause();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        if (pact3.resumeAfterFocus) {
                            pact3.resumeAfterFocus = false;
                            fltser.startPlayback(pact3);
                        }
                        break;
                    default:
                        break;
                }
                pact3.refreshUi();
            }
        }
    }
}
