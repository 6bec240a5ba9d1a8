package equalizer;

import java.io.Serializable;

/**
 * A custom equalizer preset: one level (millibel) per band, stored in the preferences under the
 * preset's name (see serialization.ObjectDeserializer).
 */
public class EqualizerPreset implements Serializable {
    /**
     * Changing this value makes presets already stored fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Index i holds the level of band i, as applySavedEqObj applies it.
     */
    public short[] bandLevels;

    public EqualizerPreset(short[] bandLevels) {
        this.bandLevels = bandLevels;
    }
}
