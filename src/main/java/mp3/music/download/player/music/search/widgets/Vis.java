package mp3.music.download.player.music.search.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import aby.slidinguu.panel.DeferredAction;
import app.ui.VisualizerListener;
import mp3.music.download.player.music.search.MyApplication;

/**
 * The player's visualizer: bars drawn from the FFT of the playing audio session (needs the
 * RECORD_AUDIO permission). The redraw loop (DeferredAction kind 3) runs every 100 ms; one frame
 * without a new capture drops the bars to zero, and the loop stops ten frames after the last one.
 */
public class Vis extends View {
    public Visualizer visualizer;
    public byte[] levels;
    public int barCount = 32;
    public int frameCount;
    public boolean running;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable updateRunnable = new DeferredAction(3, this);
    /** The view the redraw loop posts itself to. */
    public View host = this;
    public final Paint paint = new Paint();

    public Vis(Context context) {
        this(context, null);
    }

    public Vis(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // An accent colour of 0 counts as unset and falls back to the fixed colour.
        paint.setColor(MyApplication.accentColor != 0 ? MyApplication.accentColor : 0xFFEA2700);
    }

    /** Attaches to the audio session and starts capturing. */
    public void setupVisualizerFx(int audioSessionId) {
        // Any earlier visualizer is released first, so only one capture and one redraw loop run at
        // a time.
        releaseVisualizerFx();
        visualizer = new Visualizer(audioSessionId);
        int[] range = Visualizer.getCaptureSizeRange();
        // The largest capture size gives the most FFT bins to spread over the bars.
        visualizer.setCaptureSize(range[1]);
        // Only FFT data is requested, at half the maximum rate; waveform capture stays off.
        visualizer.setDataCaptureListener(new VisualizerListener(this), Visualizer.getMaxCaptureRate() / 2, false, true);
        visualizer.setEnabled(true);
        running = true;
        // The count starts at 0, so updateData does not post a second loop beside the one posted
        // below.
        frameCount = 0;
        handler.postDelayed(updateRunnable, 100L);
    }

    public void releaseVisualizerFx() {
        // Clearing running first stops updateData from restarting the loop during release.
        running = false;
        handler.removeCallbacks(updateRunnable);
        if (visualizer != null) {
            // setEnabled may throw in a bad state; it is caught so release still runs.
            try {
                visualizer.setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (visualizer != null) {
            try {
                visualizer.setEnabled(enabled);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** A new capture: kept for drawing; restarts the redraw loop if it had stopped. */
    public static void updateData(Vis vis, byte[] data) {
        vis.levels = data;
        // Over ten frames means the loop has stopped. Reposting only then keeps a single loop.
        if (vis.running && vis.frameCount > 10) {
            vis.host.postDelayed(vis.updateRunnable, 100L);
        }
        // The loop counts the frames since the last capture; a new capture restarts the count.
        vis.frameCount = 0;
        vis.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // about one bar per 12 px
        barCount = Math.max(1, w / 12);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The array is read once, so the whole frame draws from one capture.
        byte[] data = levels;
        // Under 4 bytes there is no pair after the DC and Nyquist pair.
        if (data == null || data.length < 4) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        float barWidth = (float) width / barCount;
        // FFT bytes come in (real, imaginary) pairs after the first pair (DC and Nyquist).
        int pairs = data.length / 2 - 1;
        for (int i = 0; i < barCount; i++) {
            // This spreads the bars over the pairs. For example, 1024 bytes give 511 pairs; with
            // 32 bars, bar 1 reads pair 1 + 511/32 = 16. The long product cannot overflow.
            int k = 1 + (int) ((long) i * pairs / barCount);
            // This keeps both bytes of the pair inside the data.
            if (2 * k + 1 >= data.length) {
                break;
            }
            float re = data[2 * k];
            float im = data[2 * k + 1];
            float magnitude = (float) Math.hypot(re, im);
            // The bytes are signed, so 128 is full height. A pair's magnitude can reach about 181,
            // hence the clamp.
            float barHeight = Math.min(height, magnitude / 128f * height);
            // A pixel is left on each side as a gap between bars.
            canvas.drawRect(i * barWidth + 1, height - barHeight, (i + 1) * barWidth - 1, height, paint);
        }
    }
}
