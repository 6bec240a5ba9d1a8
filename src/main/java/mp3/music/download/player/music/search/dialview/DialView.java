/*
 * Draws a round knob and turns touches on it into a value between 0 and max. onTouchEvent maps
 * each touch point to a value through valueAt. When that value differs from progress, it posts an
 * ActionRunnable rather than changing state directly. Controller.update then clamps the value
 * through setProgress and reports the stored progress to the listener. onDraw paints the grey
 * track, the coloured arc up to progress, a filled disc and a pointer line, all from the angle
 * START_ANGLE + SWEEP * progress / max.
 */
package mp3.music.download.player.music.search.dialview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.filebrowser.ActionRunnable;
import mp3.music.download.player.music.search.MyApplication;

/**
 * A round knob (0..max over a 270 degree sweep, lowest at the bottom left). Turning it posts the
 * new value (ActionRunnable kind 4), and controller.update sets it and tells the listener.
 */
public class DialView extends View {

    public interface OnDialChangeListener {
        void onDialChanged(DialView view, int progress);
    }

    /** Applies a value chosen on the knob: shows it and tells the listener. */
    public static final class Controller {
        public final DialView view;

        public Controller(DialView view) {
            this.view = view;
        }

        public void update(int progress) {
            view.setProgress(progress);
            if (view.listener != null) {
                // Reports view.progress, the clamped value, not the raw argument.
                view.listener.onDialChanged(view, view.progress);
            }
        }
    }

    public static final float START_ANGLE = 135f;
    public static final float SWEEP = 270f;

    public final Controller controller = new Controller(this);
    public OnDialChangeListener listener;
    public int progress;
    public int max = 100;
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();

    public DialView(Context context) {
        this(context, null);
    }

    public DialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(6 * density);
        trackPaint.setColor(0xFF9E9E9E);
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setStrokeWidth(6 * density);
        // When no accent colour has been set (0), a fixed fallback colour is used.
        valuePaint.setColor(MyApplication.accentColor != 0 ? MyApplication.accentColor : 0xFFEA2700);
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setColor(0xFF424242);
        setClickable(true);
    }

    public void setProgress(int value) {
        // Clamps into 0..max. With max 100, a value of 130 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(max, value));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (getParent() != null) {
                    // While the finger is down or moving, the parent cannot steal the gesture, for
                    // example to scroll. ACTION_UP releases that hold.
                    getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() != MotionEvent.ACTION_UP);
                }
                int value = valueAt(event.getX(), event.getY());
                if (value != progress) {
                    // valueAt already returns a value in 0..max. Posting means the value is
                    // applied after the current touch event finishes.
                    post(new ActionRunnable(this, value, 4));
                }
                // Consumes every down, move and up event even when the value is unchanged, so
                // later moves keep arriving.
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** The value at a touch point: its angle from the centre along the sweep. */
    public int valueAt(float x, float y) {
        // The angle is measured from the view's centre. Screen y grows downward, so 0 degrees is
        // to the right and 90 degrees is straight down.
        double degrees = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Shifts the angle so that 0 is the start of the sweep, with +720 keeping the result
        // positive. Touching straight above the centre gives -90 degrees, and (-90 - 135 + 720) %
        // 360 = 135, half the sweep, so the value is 50 of 100.
        double along = (degrees - START_ANGLE + 720) % 360;
        // The 90-degree gap at the bottom is split at 315. A touch at 100 degrees gives along =
        // 325, past 315, so the value snaps to 0. A touch straight down gives exactly 315, which
        // is not above 315, so the value snaps to max.
        if (along > SWEEP) {
            // in the gap at the bottom: the nearer end
            along = along > SWEEP + (360 - SWEEP) / 2 ? 0 : SWEEP;
        }
        return (int) Math.round(along / SWEEP * max);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // Centres a square on the view and insets it by the stroke width so the arc stroke is not
        // clipped. For a 200×100 view with a 6px stroke, the arc box runs from (56, 6) to (144,
        // 94).
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        arc.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        canvas.drawArc(arc, START_ANGLE, SWEEP, false, trackPaint);
        // Dims the value arc and pointer while the view is disabled.
        valuePaint.setAlpha(isEnabled() ? 255 : 90);
        // The arc length grows with progress: progress 50 of max 100 draws 135 of the 270 degrees.
        canvas.drawArc(arc, START_ANGLE, SWEEP * progress / max, false, valuePaint);
        // The disc stays two stroke widths inside the arc. It is floored at 0 for very small
        // views.
        float radius = arc.width() / 2f - 2 * stroke;
        canvas.drawCircle(arc.centerX(), arc.centerY(), Math.max(0, radius), knobPaint);
        double angle = Math.toRadians(START_ANGLE + SWEEP * progress / max);
        canvas.drawLine(arc.centerX(), arc.centerY(), (float) (arc.centerX() + radius * Math.cos(angle)),
                (float) (arc.centerY() + radius * Math.sin(angle)), valuePaint);
    }
}
