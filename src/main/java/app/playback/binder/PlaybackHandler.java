/*
 * Processes the playback service's internal messages on the looper it is given, each one
 * identified by its what code. It releases the wake lock, advances or reopens tracks, and reacts
 * to track completion and audio focus changes. It also runs the sleep timer and stepwise volume
 * fades, and reapplies saved equalizer and bass settings. The fade volume, the fade step delay and
 * the sleep-timer flag are kept here and shared between messages. Fades, the sleep timer and the
 * cast hand-off work by posting further messages to the service's player handler.
 */
package app.playback.binder;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import equalizer.EqualizerPreset;
import equalizer.EqualizerState;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import serialization.DeserializationException;
import serialization.ObjectDeserializer;

public final class PlaybackHandler extends Handler {

    public final MediaPlaybackService service;
    /**
     * Current fade volume from 0.0 to 1.0. Messages 5 and 6 change it step by step, and message 4
     * sets it to 0 when resuming after a focus loss.
     */
    public float volume = 1.0f;
    /**
     * Milliseconds between fade-down steps: 10 normally, 100 during the sleep-timer fade.
     */
    public int fadeDelay = 10;
    /**
     * True from the start of the sleep timer until its pause fires, so a track ending meanwhile
     * does not advance.
     */
    public boolean timeoutActive = false;

    public PlaybackHandler(final MediaPlaybackService service, final Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 2:
                service.wakeLock.release();
                break;

            case 3:
                if (service.playing) {
                    service.gotoNext(true, true);
                } else {
                    service.openCurrent();
                }
                break;

            // fade the volume down step by step
            case 5:
                // While casting, the local player volume is left alone.
                if (service.castActive) {
                    return;
                }
                // Each step lowers the volume by 0.05 and stops at 0.2. From 1.0 that takes about
                // 16 steps, roughly 160 ms at the normal delay or 1.6 s during the sleep timer.
                volume -= .05f;
                if (volume > .2f) {
                    service.playerHandler.sendEmptyMessageDelayed(5, fadeDelay);
                } else {
                    volume = 0.2f;
                }
                service.player.setVolume(volume);
                break;

            // fade the volume back up step by step
            case 6:
                if (service.castActive) {
                    return;
                }
                // Rises by 0.01 every 10 ms until capped at 1.0, so climbing back from 0.2 takes
                // about 80 steps, or 0.8 s.
                volume += 0.01f;
                if (volume < 1.0f) {
                    service.playerHandler.sendEmptyMessageDelayed(6, 10);
                } else {
                    volume = 1.0f;
                }
                service.player.setVolume(volume);
                break;

            // End of the sleep timer: the flag and the fade delay are reset for later fades, then
            // playback pauses if it is still playing.
            case 111:
                timeoutActive = false;
                fadeDelay = 10;
                if (service.playing) {
                    service.pause();
                    service.updatePlaybackState();
                }
                break;
            // the current track finished playing
            case 1:
                if (service.sleepAfterSongsEnabled) {
                    // After the chosen number of songs, e.g. a count of 3 with 3 played, the
                    // counter restarts at 1 and the sleep timer starts instead of moving on.
                    if (service.sleepAfterSongsCount > 0 && service.songsPlayedCount >= service.sleepAfterSongsCount) {
                        service.songsPlayedCount = 1;
                        service.playerHandler.removeMessages(7);
                        if (service.sleepAfterSongsCount != 0) {
                            service.playerHandler.sendEmptyMessageDelayed(7, 100);
                        }
                        break;
                    }
                }
                // While the sleep-timer fade runs, the track is not advanced.
                if (timeoutActive) {
                    break;
                } else {
                    // Repeat mode 1 replays the same track from the start.
                    if (service.repeatMode == 1) {
                        service.seek(0);
                        service.play();

                    } else if (service.castActive) {
                        // While casting, sync is turned off, and message 0 is sent 1.5 s later to
                        // turn it back on and advance.
                        service.castSyncEnabled = false;

                        service.playerHandler.postDelayed(() -> {
                            service.playerHandler.sendEmptyMessage(0);
                        }, 1500);
                    } else {
                        service.gotoNext(false, true);
                    }
                }
                break;

            // the track that ended while casting: sync back on, then the next track
            case 0:
                service.castSyncEnabled = true;
                service.gotoNext(false, true);
                break;

            case 4:
                if (service.castActive) {
                    return;
                }
                // arg1 carries the audio focus change code.
                switch (msg.arg1) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        if (service.playing) {
                            service.pause();
                            // Marks the pause as caused by focus, so that a later gain resumes
                            // playback.
                            service.pausedByFocusLoss = true;
                            service.updatePlaybackState();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // Resumes only a pause caused by focus loss, with the volume set to 0
                        // before play().
                        if (!service.playing && service.pausedByFocusLoss) {
                            service.pausedByFocusLoss = false;
                            volume = 0.0f;
                            service.player.setVolume(volume);
                            service.play();
                        } else {
                            // Otherwise a duck is undone: any pending fade-down is cancelled and
                            // the volume fades back up.
                            service.playerHandler.removeMessages(5);
                            service.playerHandler.sendEmptyMessage(6);
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        if (service.playing) {
                            service.pause();
                            // A lasting loss clears the flag, so a later gain does not resume
                            // playback.
                            service.pausedByFocusLoss = false;
                            service.updatePlaybackState();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // Ducking cancels any fade-up and fades down to the 0.2 floor.
                        service.playerHandler.removeMessages(6);
                        service.playerHandler.sendEmptyMessage(5);
                        break;
                    default:
                        break;
                }
                break;

            // sleep timer ran out: fade out, then pause
            case 7:
                // The timer is marked off in preferences and the fade-down is slowed to 100 ms
                // steps. The pause (111) is queued 2 s later, after the roughly 1.6 s fade has
                // ended.
                service.preferences.edit().putBoolean("timeout_enabled", false)
                        .apply();
                fadeDelay = 100;
                service.playerHandler.removeMessages(6);
                service.playerHandler.sendEmptyMessage(5);
                service.playerHandler.removeMessages(111);
                service.playerHandler.sendEmptyMessageDelayed(111, 2000);
                timeoutActive = true;
                break;

            // re-apply the saved equalizer and bass settings
            case 190:
                // Nothing is reapplied without preferences and a media session, or when the eqkey
                // preference is off.
                if (service.preferences == null || service.mediaSession == null) {
                    break;
                }
                boolean bassBoost = service.preferences.getBoolean("BASS_ENABLE_SUCCESS", false);
                final boolean eqKey = service.preferences.getBoolean("eqkey", false);
                if (!eqKey)
                    break;
                if (service.effects == null)
                    service.initEqualizer();
                if (service.effects != null) {
                    // Assumes the wrapped player is a MediaPlayer; the send level is set while
                    // holding the service's lock.
                    synchronized (service) {
                        ((MediaPlayer) service.player.player).setAuxEffectSendLevel(1.0f);
                    }
                    service.setEffectsEnabled(true);
                    {
                        int preselect = -1;
                        EqualizerState equalizersettings = service.effects;
                        SharedPreferences mPreferences1 = service.preferences;
                        if (mPreferences1 != null) {
                            // Preset names are gathered only while the equalizer is enabled, with
                            // --- standing in for each preset when the equalizer object is absent.
                            // A saved preset_selected that matches one of them is applied by its
                            // index.
                            List<String> presets = new ArrayList<>();
                            try {
                                if (equalizersettings.enabled)
                                    for (short i = 0; i < equalizersettings.config.getNo_presets(); i++) {
                                        if (equalizersettings.equalizer != null)
                                            presets.add(equalizersettings.equalizer.getPresetName(i));
                                        else
                                            presets.add("---");
                                    }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String selected = mPreferences1.getString("preset_selected", "null");
                            if (presets.contains(selected))
                                preselect = presets.indexOf(selected);
                        }
                        if (preselect != -1) {
                            service.usePreset(preselect);
                        } else {
                            // Otherwise, a saved value other than null is taken as the preference
                            // key of a serialized custom preset, whose band levels are set one by
                            // one. A failure to read or apply it is only logged.
                            String currentSelectedPresetKey = service.preferences.getString("preset_selected", "null");
                            if (!currentSelectedPresetKey.equals("null")) {
                                EqualizerPreset preset;
                                try {
                                    preset = (EqualizerPreset) new ObjectDeserializer()
                                            .deserialize(service.preferences.getString(currentSelectedPresetKey, ""));
                                } catch (DeserializationException e) {
                                    e.printStackTrace();
                                    preset = null;
                                }
                                EqualizerState equalizersettings2 = service.effects;
                                try {
                                    if (preset != null) {
                                        for (short i = 0; i < preset.bandLevels.length; i++) {
                                            if (equalizersettings2.equalizer != null)
                                                equalizersettings2.equalizer.setBandLevel(i, preset.bandLevels[i]);
                                        }
                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (UnsupportedOperationException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (bassBoost) {
                            try {
                                int bp = service.preferences.getInt("bass_pref", 0);
                                // The stored bass value is scaled by 10, e.g. 50 gives a strength
                                // of 500 on BassBoost's 0 to 1000 scale, and a value of 0 leaves
                                // bass untouched. eqKey is always true here, so bass is switched
                                // on.
                                if (bp > 0) {
                                    service.effects.setBassEnabled(eqKey);
                                    EqualizerState bassState = service.effects;
                                    if (bassState.bassSupported) {
                                        BassBoost boost = bassState.bassBoost;
                                        if (boost != null) {
                                            boost.setStrength((short) (bp * 10));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        }
    }
}
