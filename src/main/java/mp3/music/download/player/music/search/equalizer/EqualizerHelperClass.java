package mp3.music.download.player.music.search.equalizer;

import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;

import java.util.ArrayList;

/**
 * Creates and owns the audio effects attached to one session; call releaseAudioFXResources when
 * done.
 */
public class EqualizerHelperClass {
	private final String tag = getClass().getSimpleName();
	private BassBoost bassBoost;
	private Equalizer equalizer;
	private Virtualizer virtualizer;
	private PresetReverb presetReverb;
	private boolean bassBoostSupported;
	private boolean virtualizerSupported;
	private boolean presetReverbSupported;
	private boolean equalizerSupported;
	private EqualizerBand equalizerBand;
	private boolean resourcesInitialized;
	private final SharedPreferences sharedPrefs;
	public static final String BASS_ENABLE_SUCCESS = "BASS_ENABLE_SUCCESS";

	/**
	 * Support flags start false and are set by querying effects; below API 18 every effect is
	 * taken as supported.
	 */
	public EqualizerHelperClass(int sessionId, SharedPreferences sharedPrefs) {
		this.sharedPrefs = sharedPrefs;
		bassBoostSupported = false;
		virtualizerSupported = false;
		presetReverbSupported = false;
		resourcesInitialized = false;
		equalizerSupported = false;
		detectEffectSupport();
		try {
			if (Build.VERSION.SDK_INT < 18) {
				bassBoostSupported = true;
				virtualizerSupported = true;
				presetReverbSupported = true;
				equalizerSupported = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		new StringBuilder("Bass Boost Supported ").append(
				bassBoostSupported);
		new StringBuilder(" virtualizer supported ").append(
				virtualizerSupported);
		new StringBuilder("PresetReverb Supported ").append(
				presetReverbSupported);
		new StringBuilder("Equalizer Supported ").append(equalizerSupported);
		try {
			// Releases any effects held before new ones are created for this session.
			releaseAudioFXResources();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			if (equalizerSupported) {
				// Integer.MAX_VALUE is the priority, so this instance requests control of the
				// effect over other users of the session.
				equalizer = new Equalizer(Integer.MAX_VALUE, sessionId);
				equalizerBand = new EqualizerBand(getEq());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable th) {
			th.printStackTrace();
		}
		try {
			if (bassBoostSupported) {
				bassBoost = new BassBoost(Integer.MAX_VALUE, sessionId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable th) {
			th.printStackTrace();
		}
		try {
			if (virtualizerSupported) {
				virtualizer = new Virtualizer(Integer.MAX_VALUE, sessionId);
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
					if (effect.type.equals(AudioEffect.EFFECT_TYPE_BASS_BOOST)) {
						bassBoostSupported = true;
					} else if (effect.type
							.equals(AudioEffect.EFFECT_TYPE_VIRTUALIZER)) {
						virtualizerSupported = true;
					} else if (effect.type
							.equals(AudioEffect.EFFECT_TYPE_PRESET_REVERB)) {
						presetReverbSupported = true;
					} else if (effect.type
							.equals(AudioEffect.EFFECT_TYPE_EQUALIZER)) {
						equalizerSupported = true;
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
	public void applySavedEqObj(EqualizerActivity.obj_preset values) {
		if (values != null) {
			try {
				short[] progVal = values.getValues();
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

	public void enableBassBoost(boolean enable) {
		try {
			if (!bassBoostSupported)
				return;
			if (bassBoost == null)
				return;

			int ret = bassBoost.setEnabled(enable);
			// Success counts only an enable returning 0 (AudioEffect.SUCCESS); disabling never
			// records success.
			boolean success = (ret == 0 && enable);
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
		if (!equalizerSupported || equalizer == null)
			return 0;
		return equalizer.getCenterFreq((short) center);
	}

	public Equalizer getEq() {
		return equalizer;
	}

	public EqualizerBand getEqualizerBandProperties() {
		return this.equalizerBand;
	}

	public String getPresetName(int reverbID) {
		// Returns "---" when there is no equalizer.
		return equalizer != null ? equalizer.getPresetName((short) reverbID)
				: "---";
	}

	public int getReverbId() {
		if (!presetReverbSupported || presetReverb == null)
			return -1;
		return presetReverb.getId();
	}

	public ArrayList<String> getSystemPresetNames() {
		String presetName;
		ArrayList<String> systemPresetNames = new ArrayList<String>();
		try {
			if (equalizerSupported) {
				// Uses the preset count read from the equalizer, or the default 10 when reading
				// failed.
				int count = equalizerBand.getNo_presets();
				for (int i = 0; i < count; i++) {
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
		return bassBoostSupported;
	}

	public boolean isResourcesInitialized() {
		return resourcesInitialized;
	}

	public boolean isVirtualizerSupported() {
		return virtualizerSupported;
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
			resourcesInitialized = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setBandLevel(short band, short level) {
		if (equalizer != null)
			equalizer.setBandLevel(band, level);
	}

	/**
	 * Strength is cast to short; BassBoost accepts 0 to 1000.
	 */
	public void setBassBoostStrength(int strength) {
		if (bassBoostSupported && bassBoost != null)
			bassBoost.setStrength((short) strength);
	}

	/**
	 * Each effect is toggled in its own try so one failure does not stop the others.
	 */
	public void setEnableAllEffects(boolean enable) {
		try {
			if (equalizerSupported && equalizer != null) {
				int cntrl = equalizer.setEnabled(enable);
				new StringBuilder().append(enable)
						.append("EQUALIZER ENABLED ").append(cntrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		enableBassBoost(enable);
		try {
			if (virtualizerSupported && virtualizer != null) {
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

	public void setIsResourcesInitialized(boolean resourcesIntialized) {
		this.resourcesInitialized = resourcesIntialized;
	}

	public void setReverbPreset(int reverbId) {
		if (presetReverbSupported && presetReverb != null)
			presetReverb.setPreset((short) reverbId);
	}

	public void setVirtualizerStrength(int strength) {
		if (virtualizerSupported && virtualizer != null)
			virtualizer.setStrength((short) strength);
	}

	public void usePreset(int preset_id) {
		if (equalizer != null)
			equalizer.usePreset((short) preset_id);
	}
}
