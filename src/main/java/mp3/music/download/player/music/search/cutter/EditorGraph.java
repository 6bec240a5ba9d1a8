package mp3.music.download.player.music.search.cutter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

import app.video.listener.GestureHandler;

/**
 * The cutter's waveform: one vertical line per pixel, as high as the level of the frames under
 * it, the selection (editor.startPosition .. editor.endPosition) in its own colour, and a time
 * scale. Positions are pixels at the current zoom level (ZOOM_FACTORS: pixels per frame); zooming
 * rescales the editor's positions, and toSeconds/toPixels/toFrames convert between them.
 * Drags go to the editor, flings through GestureHandler mode 1.
 */
public class EditorGraph extends View {
    static final double[] ZOOM_FACTORS = {0.125, 0.25, 0.5, 1, 2, 4};

    public AudioEditor editor;
    public int zoomLevel;
    public float scale = 1f;
    public int playbackPosition = -1;

    SoundFile soundFile;
    float[] levels;
    final GestureDetector gestureDetector;
    final Paint selectedPaint = new Paint();
    final Paint unselectedPaint = new Paint();
    final Paint selectionBackground = new Paint();
    final Paint playbackPaint = new Paint();
    final Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EditorGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(Color.rgb(63, 81, 181));
        unselectedPaint.setColor(Color.rgb(158, 158, 158));
        selectionBackground.setColor(Color.rgb(232, 234, 246));
        playbackPaint.setColor(Color.rgb(229, 57, 53));
        timePaint.setColor(Color.rgb(66, 66, 66));
        applyScale(getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureHandler(1, this));
    }

    /** Takes the frame levels of a loaded file and picks the widest zoom level that fits the screen. */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (int i = 0; i < soundFile.numFrames; i++) {
            min = Math.min(min, soundFile.frameGains[i]);
            max = Math.max(max, soundFile.frameGains[i]);
        }
        levels = new float[soundFile.numFrames];
        for (int i = 0; i < soundFile.numFrames; i++) {
            levels[i] = max == min ? 0.5f : (float) (soundFile.frameGains[i] - min) / (max - min);
        }
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        zoomLevel = 0;
        while (zoomLevel + 1 < ZOOM_FACTORS.length && soundFile.numFrames * ZOOM_FACTORS[zoomLevel + 1] <= screenWidth) {
            zoomLevel++;
        }
        invalidate();
    }

    /** Width of the whole file in pixels at the current zoom level. */
    public int maxPos() {
        return soundFile == null ? 0 : (int) (soundFile.numFrames * ZOOM_FACTORS[zoomLevel]);
    }

    public double toSeconds(int pixels) {
        return pixels / ZOOM_FACTORS[zoomLevel] * soundFile.samplesPerFrame / soundFile.sampleRate;
    }

    public int toPixels(double seconds) {
        return (int) (seconds * soundFile.sampleRate / soundFile.samplesPerFrame * ZOOM_FACTORS[zoomLevel] + 0.5);
    }

    public int toFrames(double seconds) {
        return (int) (seconds * soundFile.sampleRate / soundFile.samplesPerFrame + 0.5);
    }

    public void zoomIn() {
        if (zoomLevel + 1 < ZOOM_FACTORS.length) {
            rescale(ZOOM_FACTORS[zoomLevel + 1] / ZOOM_FACTORS[zoomLevel]);
            zoomLevel++;
        }
    }

    public void zoomOut() {
        if (zoomLevel > 0) {
            rescale(ZOOM_FACTORS[zoomLevel - 1] / ZOOM_FACTORS[zoomLevel]);
            zoomLevel--;
        }
    }

    /** Keeps the selection on the same sound and the centre of the view on the same time. */
    void rescale(double ratio) {
        if (editor == null) {
            return;
        }
        editor.startPosition = (int) (editor.startPosition * ratio);
        editor.endPosition = (int) (editor.endPosition * ratio);
        int half = getWidth() / 2;
        editor.offset = Math.max(0, (int) ((editor.offset + half) * ratio) - half);
        editor.targetOffset = editor.offset;
        editor.flingVelocity = 0;
        if (playbackPosition >= 0) {
            playbackPosition = (int) (playbackPosition * ratio);
        }
    }

    /** Sizes the time labels for the screen density. */
    public void applyScale(float scale) {
        this.scale = scale;
        timePaint.setTextSize(12 * scale);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null || editor == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int offset = editor.offset;
        int start = editor.startPosition;
        int end = editor.endPosition;
        int maxPos = maxPos();
        double factor = ZOOM_FACTORS[zoomLevel];
        float labelSpace = timePaint.getTextSize() * 1.5f;
        float center = (height - labelSpace) / 2f;
        float halfHeight = center - 2 * scale;
        canvas.drawRect(Math.max(0, start - offset), 0, Math.min(width, end - offset), height - labelSpace, selectionBackground);
        for (int x = 0; x < width && offset + x < maxPos; x++) {
            int px = offset + x;
            // a pixel covers one frame or more (zoomed out): the loudest one is drawn
            int first = (int) (px / factor);
            int last = Math.max(first, (int) ((px + 1) / factor) - 1);
            float level = 0;
            for (int f = first; f <= last && f < levels.length; f++) {
                level = Math.max(level, levels[f]);
            }
            float h = Math.max(1, level * halfHeight);
            canvas.drawLine(x, center - h, x, center + h, px >= start && px < end ? selectedPaint : unselectedPaint);
        }
        // a time mark every 1, 5, 15, 30 or 60 seconds, whichever leaves room for the labels
        double secondsPerPixel = toSeconds(1);
        int[] steps = {1, 5, 15, 30, 60};
        int step = 60;
        for (int s : steps) {
            if (s / secondsPerPixel >= 60 * scale) {
                step = s;
                break;
            }
        }
        int firstMark = (int) Math.ceil(toSeconds(offset) / step) * step;
        for (int s = firstMark; ; s += step) {
            int x = toPixels(s) - offset;
            if (x >= width || toPixels(s) > maxPos) {
                break;
            }
            canvas.drawLine(x, height - labelSpace, x, height - labelSpace + 4 * scale, timePaint);
            canvas.drawText(String.format(Locale.US, "%d:%02d", s / 60, s % 60), x + 2 * scale, height - 2 * scale, timePaint);
        }
        if (playbackPosition >= offset && playbackPosition < offset + width) {
            canvas.drawLine(playbackPosition - offset, 0, playbackPosition - offset, height - labelSpace, playbackPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editor == null || soundFile == null) {
            return super.onTouchEvent(event);
        }
        // a fling is handled by GestureHandler mode 1
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                editor.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                editor.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                editor.waveformTouchEnd();
                break;
        }
        return true;
    }
}
