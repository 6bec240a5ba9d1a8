/*
 * Stand-in for a device's visualizer (an Android host part: the audio effect engine's capture of the
 * sound that plays). Robolectric's ShadowVisualizer reports no capture size range or rate and
 * captures only when a test triggers it; this one reports the range 128..1024 and the maximum rate
 * of 20 Hz that a device reports and, while enabled, captures at the rate set whenever one of the
 * app's players (MediaStandIns.players) plays: 8-bit waveform samples at 44.1 kHz of a plain signal
 * at that player's position (a tone whose pitch steps each second, with its third harmonic) and
 * their FFT in the platform's layout. A Robolectric shadow: listed in the tests'
 * robolectric.properties (shadows=...), which the start command uses too.
 */
package standin.audiofx;

import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;

import standin.media.MediaStandIns;

@Implements(Visualizer.class)
public class ShadowDeviceVisualizer extends ShadowVisualizer {
    private static final int SAMPLING_RATE = 44100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable capture = this::capture;
    /** Captures per 1000 s (mHz), as setDataCaptureListener takes it. */
    private int rate;
    private ShadowMediaPlayer playing;

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        // This is in milliHertz, as Visualizer.getMaxCaptureRate reports it, so 20000 is 20
        // captures per second.
        return 20000;
    }

    @Override
    @Implementation
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
        this.rate = rate;
        return super.setDataCaptureListener(listener, rate, waveform, fft);
    }

    @Override
    @Implementation
    protected int native_setEnabled(boolean enabled) {
        handler.removeCallbacks(capture);
        if (enabled && rate > 0) {
            // rate is in mHz, so the delay in ms is 1000000 / rate: 20000 gives 50 ms between
            // captures.
            handler.postDelayed(capture, 1000000L / rate);
        }
        return super.native_setEnabled(enabled);
    }

    @Override
    @Implementation
    protected void native_release() {
        handler.removeCallbacks(capture);
        super.native_release();
    }

    /** One capture period: the listener gets what plays now, if anything does. */
    private void capture() {
        playing = null;
        for (ShadowMediaPlayer player : MediaStandIns.players) {
            if (player.getState() == ShadowMediaPlayer.State.STARTED) {
                playing = player;
            }
        }
        if (playing != null) {
            triggerDataCapture();
        }
        handler.postDelayed(capture, 1000000L / rate);
    }

    @Override
    @Implementation
    protected int native_getSamplingRate() {
        // Visualizer.getSamplingRate reports milliHertz, so 44.1 kHz is 44100000.
        return SAMPLING_RATE * 1000;
    }

    /** Unsigned 8-bit samples (128 is silence) of the signal at the playing player's position. */
    @Override
    @Implementation
    protected int native_getWaveForm(byte[] waveform) {
        double start = playing == null ? 0 : playing.getCurrentPositionRaw() / 1000.0;
        double pitch = 220 * (1 + (int) start % 4);
        for (int i = 0; i < waveform.length; i++) {
            double phase = 2 * Math.PI * pitch * (start + (double) i / SAMPLING_RATE);
            waveform[i] = (byte) (128 + (playing == null ? 0 : Math.round(64 * Math.sin(phase) + 32 * Math.sin(3 * phase))));
        }
        return Visualizer.SUCCESS;
    }

    /** The waveform's FFT, 8-bit: fft[0] the DC part, fft[1] the real part at n/2, then (real, imaginary) pairs. */
    @Override
    @Implementation
    protected int native_getFft(byte[] fft) {
        int n = fft.length;
        byte[] wave = new byte[n];
        native_getWaveForm(wave);
        double[] cos = new double[n];
        for (int i = 0; i < n; i++) {
            cos[i] = Math.cos(2 * Math.PI * i / n);
        }
        for (int k = 0; k <= n / 2; k++) {
            double re = 0, im = 0;
            for (int i = 0; i < n; i++) {
                int sample = (wave[i] & 0xFF) - 128;
                re += sample * cos[k * i % n];
                im -= sample * cos[(k * i + 3 * n / 4) % n];
            }
            if (k == 0 || k == n / 2) {
                fft[k == 0 ? 0 : 1] = level(re, n);
            } else {
                fft[2 * k] = level(re, n);
                fft[2 * k + 1] = level(im, n);
            }
        }
        return Visualizer.SUCCESS;
    }

    private static byte level(double part, int n) {
        return (byte) Math.max(-128, Math.min(127, Math.round(2 * part / n)));
    }
}
