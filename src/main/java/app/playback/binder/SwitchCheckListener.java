/*
 * A switch listener for two screens, chosen by mode. Mode 0 updates a TimerPickerDialog: it stores
 * the enabled flag, enables or disables the seek bar, commits timeout_enabled and shows or hides
 * the OK button. Any other mode drives an EqualizerActivity, and only while that activity has a
 * service. It saves eqkey, turns the audio effects on or off, and rebuilds the preset list from
 * the service presets plus the saved custom ones. It then selects the stored preset and restores
 * the treble and bass levels from preferences, detaching each slider's listener while it does so.
 */
package app.playback.binder;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;

import app.playback.service.PlaybackService;
import mp3.music.download.player.music.search.equalizer.EqualizerActivity;

public final class SwitchCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final Object owner;

    public SwitchCheckListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (this.mode) {
            case 0:
                TimerPickerDialog dialog = (TimerPickerDialog)owner;
                dialog.timeoutEnabled = isChecked;
                dialog.seekBar.setEnabled(isChecked);
                // commit writes synchronously, unlike the apply used for eqkey below.
                dialog.prefs.edit().putBoolean("timeout_enabled", dialog.timeoutEnabled).commit();
                dialog.okButton.setVisibility((dialog.timeoutEnabled ? View.VISIBLE : View.GONE));
                break;
            default:
                EqualizerActivity activity = (EqualizerActivity)owner;
                activity.updating = false;
                // Without a service nothing else happens: preferences, effects and sliders stay as
                // they were, although updating has already been cleared.
                if (activity.service != null) {
                   SharedPreferences prefs = activity.prefs;
                   if(prefs != null) {
                          prefs.edit().putBoolean("eqkey", isChecked).apply();
                   }

                    // Switching off resets the equalizer before the effects are turned off and
                    // released below.
                    if(!isChecked) {
                        activity.resetEqualizer();
                    }

                    activity.enabled = isChecked;
                    try {
                        PlaybackService service = activity.service;
                        if (service != null) {

                            // On enable the equalizer is initialised before effects are switched
                            // on; on disable effects are switched off before they are released.
                            if(isChecked) {
                                service.initEqualizer();
                                activity.service.setEffectsEnabled(isChecked);
                            } else {
                                service.setEffectsEnabled(isChecked);
                                activity.service.releaseEffects();
                            }
                        }
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }

                    try {
                        // The applied flag is read before it is forced to true, so the preset and
                        // treble steps below see the state from before this switch change.
                        activity.effectsApplied = activity.service.isEffectsApplied();
                        activity.service.setEffectsApplied(true);
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }

                    // The list is rebuilt from scratch: service presets come first, then the saved
                    // custom names are appended at the end.
                    activity.presets.clear();
                    try {
                        activity.presetCount = activity.service.getNumberOfPresets();
                        int count_for_presets = 0;
                        // After this loop index i holds the name of service preset i, so indexOf
                        // below gives the number to pass to usePreset.
                        while (count_for_presets < activity.presetCount) {
                            activity.presets.add(activity.service.getPresetName((short) count_for_presets));
                            count_for_presets++;
                        }
                        ArrayList<String> defaultPresets = activity.loadPresetNames();
                        // The stored value "null" is also the default; it leaves the label
                        // unchanged and rules out the first two branches.
                        String selected_preset = activity.prefs.getString("preset_selected", "null");
                        if (!selected_preset.equals("null")) {
                            activity.presetText.setText(selected_preset);
                        }

                        // Service presets are tried first, then saved custom presets, then preset
                        // 0 as the fallback. The fallback is used only when more than one service
                        // preset exists. None of these applies once the effects are applied.
                        if (!selected_preset.equals("null") && activity.presets.contains(selected_preset) && !activity.effectsApplied) {
                            activity.service.usePreset((short) activity.presets.indexOf(selected_preset));
                        } else if (!selected_preset.equals("null") && defaultPresets.contains(selected_preset) && !activity.effectsApplied) {
                            // The name's position among the custom presets comes from
                            // findPresetIndex and is applied through the activity rather than the
                            // service.
                            activity.applyPreset(activity.findPresetIndex(selected_preset));
                        } else if (!activity.effectsApplied && activity.presetCount > 1) {
                            activity.service.usePreset((short) 0);
                            activity.presetText.setText(activity.presets.get(0));
                        }

                        activity.presets.addAll(defaultPresets);
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }

                    activity.updateUi();
                    // The activity is detached as the slider's listener while the stored level is
                    // applied, and reattached below.
                    activity.trebleSlider.slider.listener = null;
                    activity.trebleLevel = activity.prefs.getInt("treble_pref", 0);
                    // A stored level of 0 skips both the band change and the slider update.
                    if (activity.trebleLevel > 0) {
                        int level;
                        try {
                            if (activity.trebleSupported && !activity.effectsApplied) {
                                // Maps the 0 to 100 level onto the band in reverse, so 100 gives
                                // trebleMin; with min -1500, range 3000 and level 40 this gives
                                // -1500 + 3000 * 60 / 100 = 300.
                                level = (int) (activity.trebleMin + (activity.trebleRange * ((float) (100 - activity.trebleLevel)) / 100.0f));
                                activity.service.setBandLevel(0, (short) level);
                            }

                            activity.trebleSlider.slider.setProgress(activity.trebleLevel);
                        } catch (Exception ex2) {
                            ex2.printStackTrace();
                        }
                        catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }

                    activity.trebleSlider.slider.listener = activity;
                    activity.bassSlider.slider.listener = null;
                    activity.bassLevel = activity.prefs.getInt("bass_pref", 0);
                    if (activity.bassLevel > 0) {
                        activity.bassSlider.slider.setProgress(activity.bassLevel);
                        try {
                            // The stored level is scaled by 10 for the service, so a level of 50
                            // becomes a strength of 500.
                            activity.service.setBassBoostStrength((short) (activity.bassLevel * 10));
                        } catch (Exception ex2) {
                            ex2.printStackTrace();
                        }
                        catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                    activity.bassSlider.slider.listener = activity;
                }
                break;
        }
        return;
    }

}
