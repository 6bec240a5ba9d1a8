package mp3.music.download.player.music.search.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar turned upright: the minimum at the bottom, the maximum at the top (the player's
 * volume bar).
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are swapped so SeekBar lays its track out along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // SeekBar measures with swapped specs, so its track length comes from the height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The measured result is swapped back, so the view keeps its upright size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Turning the canvas -90 degrees makes the horizontal bar upright, with the minimum at the
        // bottom.
        canvas.rotate(-90);
        // After the turn the drawing lies above the view, so shifting by the height brings it back
        // into place.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The thumb is placed for the turned size, so it is recomputed on every change.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int height = getHeight();
                // No height yet, before layout, would divide by zero, so the touch is ignored.
                if (height > 0) {
                    // Y counts from the top, so it is flipped. For example, max 100, height 200
                    // and y 50 give 100 - 25 = 75.
                    int value = getMax() - (int) (getMax() * event.getY() / height);
                    // A drag past either end lands outside the view and is clamped to 0..max.
                    setProgressFromUser(Math.max(0, Math.min(getMax(), value)));
                }
                break;
            // A cancelled gesture leaves the progress where it was.
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Returning true keeps the gesture, so the MOVE and UP events still arrive here.
        return true;
    }

    /** Sets the progress as a user change, so the listener sees fromUser true. */
    private void setProgressFromUser(int value) {
        int old = getProgress();
        super.setProgress(value);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        // The listener is kept here, not in SeekBar, so only a touch reports a change (fromUser).
        if (old != value && listener != null) {
            listener.onProgressChanged(this, value, true);
        }
    }

    private OnSeekBarChangeListener listener;

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
    }
}
