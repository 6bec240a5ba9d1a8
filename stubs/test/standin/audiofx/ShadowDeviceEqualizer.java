/*
 * Stand-in for a device's equalizer effect (an Android host part: the audio effect engine).
 * Robolectric's ShadowEqualizer answers 5 bands with no level range, no centre frequencies and no
 * presets; this one gives the 5 bands a range of -1500..1500 mB and centre frequencies, and three
 * presets that set the band levels when one is used. install() makes AudioEffect.queryEffects
 * list an equalizer, a bass boost and a virtualizer, as a phone does. Tests list the shadow in
 * @Config(shadows=...).
 */
package standin.audiofx;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer {
    public static final String[] PRESETS = {"Normal", "Rock", "Jazz"};
    public static final short[][] LEVELS = {{0, 0, 0, 0, 0}, {500, 300, -100, 300, 500}, {400, 200, -200, 200, 500}};
    /**
     * These centre frequencies are fixed and in milliHertz, as Equalizer.getCenterFreq gives them,
     * so 60000 is 60 Hz.
     */
    private static final int[] CENTRES = {60000, 230000, 910000, 3600000, 14000000};
    // Equalizer's parameter ids
    private static final int LEVEL_RANGE = 1, BAND_LEVEL = 2, CENTER_FREQ = 3, CURRENT_PRESET = 6, NUM_PRESETS = 7, PRESET_NAME = 8;

    /** The device's effects, as AudioEffect.queryEffects lists them. */
    public static void install() {
        for (UUID type : new UUID[]{AudioEffect.EFFECT_TYPE_EQUALIZER, AudioEffect.EFFECT_TYPE_BASS_BOOST, AudioEffect.EFFECT_TYPE_VIRTUALIZER}) {
            ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(type.toString(), UUID.randomUUID().toString(),
                    AudioEffect.EFFECT_INSERT, "stand-in " + type, "stand-in"));
        }
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer p = parameter.duplicate().order(ByteOrder.nativeOrder());
        int arg = p.limit() >= 8 ? p.getInt(4) : 0;
        switch (p.getInt(0)) {
            case LEVEL_RANGE:
                return Optional.of((ByteBuffer) buffer(4).putShort((short) -1500).putShort((short) 1500).rewind());
            case CENTER_FREQ:
                return Optional.of((ByteBuffer) buffer(4).putInt(CENTRES[arg]).rewind());
            case NUM_PRESETS:
                return Optional.of((ByteBuffer) buffer(2).putShort((short) PRESETS.length).rewind());
            case PRESET_NAME:
                byte[] name = PRESETS[arg].getBytes(StandardCharsets.ISO_8859_1);
                return Optional.of((ByteBuffer) buffer(name.length + 1).put(name).put((byte) 0).rewind());
            default:
                return super.getDefaultParameter(parameter);
        }
    }

    /** Using a preset sets its band levels. */
    @Override
    @Implementation
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        int result = super.native_setParameter(psize, param, vsize, value);
        if (ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0) == CURRENT_PRESET) {
            short[] levels = LEVELS[ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0)];
            for (int band = 0; band < levels.length; band++) {
                super.native_setParameter(8, buffer(8).putInt(BAND_LEVEL).putInt(band).array(), 2,
                        buffer(2).putShort(levels[band]).array());
            }
        }
        return result;
    }
}
