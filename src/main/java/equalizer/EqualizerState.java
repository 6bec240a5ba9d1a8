/*
 * Builds the Android audio effects (equalizer, bass boost, virtualizer and preset reverb) for one
 * audio session and wraps their setters behind support and null checks. The constructor first
 * decides which effect types the device offers, then creates each effect in its own try, so one
 * failure leaves the others usable. Callers then set levels, presets and strengths, switch
 * everything on or off with setEnableAllEffects, and finally release through
 * releaseAudioFXResources. The flag enabled records that the equalizer type is supported, not that
 * any effect is switched on.
 */
package equalizer;

import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;

import java.util.ArrayList;

import mp3.music.download.player.music.search.equalizer.EqualizerBand;

/**
 * Creates and owns the audio effects attached to one session; call releaseAudioFXResources when
 * done.
 */
public class EqualizerState {
	private final String tag = getClass().getSimpleName();
	public BassBoost bassBoost;
	public Equalizer equalizer;
	public Virtualizer virtualizer;
	private PresetReverb presetReverb;
	public boolean bassSupported;
	/**
	 * True when the virtualizer type is supported; it says nothing about whether the effect is on.
	 */
	public boolean virtualizerEnabled;
	private boolean presetReverbSupported;
	public boolean enabled;
	/**
	 * Built from the equalizer right after it is created; stays null when the equalizer was not
	 * created.
	 */
	public EqualizerBand config;
	public final int audioSessionId;
	private boolean resourcesInitialized;
	private final SharedPreferences sharedPrefs;
	/**
	 * Preference key set to true after the first successful bass enable and never cleared here.
	 */
	public static final String BASS_ENABLE_SUCCESS = "BASS_ENABLE_SUCCESS";

	/**
	 * Support flags start false and are set by querying effects; below API 18 every effect is
	 * taken as supported.
	 */
	public EqualizerState(int sessionId, SharedPreferences sharedPrefs) {
		this.audioSessionId = sessionId;
		this.sharedPrefs = sharedPrefs;
		bassSupported = false;
		virtualizerEnabled = false;
		presetReverbSupported = false;
		resourcesInitialized = false;
		enabled = false;
		// On API 18 and above the flags come only from the device's effect list.
		detectEffectSupport();
		try {
			// Below API 18 nothing is queried, so all four flags are forced true and creation
			// below is attempted anyway.
			if (Build.VERSION.SDK_INT < 18) {
				bassSupported = true;
				virtualizerEnabled = true;
				presetReverbSupported = true;
				enabled = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		new StringBuilder("Bass Boost Supported ").append(
				bassSupported);
		new StringBuilder(" virtualizer supported ").append(
				virtualizerEnabled);
		new StringBuilder("PresetReverb Supported ").append(
				presetReverbSupported);
		new StringBuilder("Equalizer Supported ").append(enabled);
		try {
			// Releases any effects held before new ones are created for this session.
			releaseAudioFXResources();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			if (enabled) {
				// Integer.MAX_VALUE is the priority, so this instance requests control of the
				// effect over other users of the session.
				equalizer = new Equalizer(Integer.MAX_VALUE, sessionId);
				// getEq returns the equalizer created on the line above, so config describes this
				// session's equalizer.
				config = new EqualizerBand(getEq());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable th) {
			th.printStackTrace();
		}
		try {
			if (bassSupported) {
				bassBoost = new BassBoost(Integer.MAX_VALUE, sessionId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable th) {
			th.printStackTrace();
		}
		try {
			if (virtualizerEnabled) {
				virtualizer = new Virtualizer(Integer.MAX_VALUE, sessionId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable th) {
			th.printStackTrace();
		}
		try {
			if (presetReverbSupported) {
				presetReverb = new PresetReverb(Integer.MAX_VALUE, sessionId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable th) {
			th.printStackTrace();
		}
		// Set true even when some effects failed to create; check each effect for null or use the
		// is*Supported getters.
		resourcesInitialized = true;
	}

	/**
	 * Function is to check for effect Support in the user phone api >= 18
	 * */
	private void detectEffectSupport() {
		try {
			if (Build.VERSION.SDK_INT >= 18) {
				for (AudioEffect.Descriptor effect : AudioEffect
						.queryEffects()) {
					new StringBuilder("Effect is ").append(effect.name)
							.append("  and type is ")
							.append(effect.type.toString());
					// Matching is by effect type UUID, so any effect of that type, from any
					// implementation, sets the flag.
					if (effect.type.equals(AudioEffect.EFFECT_TYPE_BASS_BOOST)) {
						bassSupported = true;
					} else if (effect.type
							.equals(AudioEffect.EFFECT_TYPE_VIRTUALIZER)) {
						virtualizerEnabled = true;
					} else if (effect.type
							.equals(AudioEffect.EFFECT_TYPE_PRESET_REVERB)) {
						presetReverbSupported = true;
					} else if (effect.type
							.equals(AudioEffect.EFFECT_TYPE_EQUALIZER)) {
						enabled = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Values are applied band by band in array order; a band index past the equalizer's count
	 * throws and stops the rest.
	 */
	public void applySavedEqObj(EqualizerPreset values) {
		if (values != null) {
			try {
				short[] progVal = values.bandLevels;
				// i is a short to match setBandLevel's parameter type.
				for (short i = 0; i < progVal.length; i++) {
					setBandLevel(i, progVal[i]);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IllegalStateException ill) {
				ill.printStackTrace();
			} catch (IllegalArgumentException ill) {
				ill.printStackTrace();
			} catch (UnsupportedOperationException ill) {
				ill.printStackTrace();
			} catch (Exception ill) {
				ill.printStackTrace();
			}
		}
	}

	public void setBassEnabled(boolean enable) {
		try {
			if (!bassSupported)
				return;
			if (bassBoost == null)
				return;

			int ret = bassBoost.setEnabled(enable);
			// Success counts only an enable returning 0 (AudioEffect.SUCCESS); disabling never
			// records success.
			boolean success = (ret == 0 && enable);
			// Records success at most once; the write is skipped when the key is already true.
			if (sharedPrefs != null && success
					&& !sharedPrefs.getBoolean(BASS_ENABLE_SUCCESS, false)) {
				sharedPrefs.edit().putBoolean(BASS_ENABLE_SUCCESS, true)
						.apply();
				new StringBuilder().append(enable)
						.append("BASS BOOST ENABLE SUCCESS ");
			}
			new StringBuilder().append(enable).append("BASS BOOST ENABLED ")
					.append(ret).append("return val ").append(success);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	public int getCenterFreq(int center) {
		// Gives 0 when there is no equalizer; otherwise Equalizer reports the band's center
		// frequency in milliHertz.
		if (!enabled || equalizer == null)
			return 0;
		return equalizer.getCenterFreq((short) center);
	}

	public Equalizer getEq() {
		return equalizer;
	}

	public EqualizerBand getEqualizerBandProperties() {
		return this.config;
	}

	public String getPresetName(int reverbID) {
		// Returns "---" when there is no equalizer.
		return equalizer != null ? equalizer.getPresetName((short) reverbID)
				: "---";
	}

	public int getReverbId() {
		// Gives -1 when no reverb exists; otherwise the effect's id.
		if (!presetReverbSupported || presetReverb == null)
			return -1;
		return presetReverb.getId();
	}

	public ArrayList<String> getSystemPresetNames() {
		String presetName;
		ArrayList<String> systemPresetNames = new ArrayList<String>();
		try {
			if (enabled) {
				// Uses the preset count read from the equalizer, or the default 10 when reading
				// failed.
				int count = config.getNo_presets();
				for (int i = 0; i < count; i++) {
					// Each name is "---" when the equalizer was never created.
					presetName = getPresetName((short) i);
					systemPresetNames.add(presetName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return systemPresetNames;
	}

	public boolean isBassBoostSupported() {
		return bassSupported;
	}

	public boolean isResourcesInitialized() {
		return resourcesInitialized;
	}

	public boolean isVirtualizerSupported() {
		return virtualizerEnabled;
	}

	public boolean isVirtualizernull() {
		return virtualizer == null;
	}

	/**
	 * Each effect is set to null after release so a second call does nothing.
	 */
	public void releaseAudioFXResources() {
		try {
			if (equalizer != null) {
				equalizer.release();
				equalizer = null;
			}
			if (bassBoost != null) {
				bassBoost.release();
				bassBoost = null;
			}
			if (virtualizer != null) {
				virtualizer.release();
				virtualizer = null;
			}
			if (presetReverb != null) {
				presetReverb.release();
				presetReverb = null;
			}
			// Cleared only when every release above finished; an exception partway leaves the flag
			// unchanged.
			resourcesInitialized = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setBandLevel(short band, short level) {
		// Does nothing without an equalizer; otherwise the level is in millibels and must lie
		// within the equalizer's band level range.
		if (equalizer != null)
			equalizer.setBandLevel(band, level);
	}

	/**
	 * Strength is cast to short; BassBoost accepts 0 to 1000.
	 */
	public void setBassBoostStrength(int strength) {
		if (bassSupported && bassBoost != null)
			bassBoost.setStrength((short) strength);
	}

	/**
	 * Each effect is toggled in its own try so one failure does not stop the others.
	 */
	public void setEnableAllEffects(boolean enable) {
		try {
			if (enabled && equalizer != null) {
				int cntrl = equalizer.setEnabled(enable);
				new StringBuilder().append(enable)
						.append("EQUALIZER ENABLED ").append(cntrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Bass goes through setBassEnabled, so a successful enable also records the preference.
		setBassEnabled(enable);
		try {
			if (virtualizerEnabled && virtualizer != null) {
				int v = virtualizer.setEnabled(enable);
				new StringBuilder().append(enable)
						.append("Virtualizer ENABLED ").append(v);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		try {
			if (presetReverbSupported && presetReverb != null) {
				int p = presetReverb.setEnabled(enable);
				new StringBuilder().append(enable)
						.append("presetReverb ENABLED ")
						.append(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Only changes the flag; no effect is created or released.
	 */
	public void setIsResourcesInitialized(boolean resourcesInitialized) {
		this.resourcesInitialized = resourcesInitialized;
	}

	public void setReverbPreset(int reverbId) {
		if (presetReverbSupported && presetReverb != null)
			presetReverb.setPreset((short) reverbId);
	}

	public void setVirtualizerStrength(int strength) {
		// Virtualizer strength runs from 0 to 1000, like bass boost.
		if (virtualizerEnabled && virtualizer != null)
			virtualizer.setStrength((short) strength);
	}

	public void usePreset(int preset_id) {
		// preset_id is cast to short and must lie between 0 and the equalizer's preset count minus
		// one.
		if (equalizer != null)
			equalizer.usePreset((short) preset_id);
	}
}
