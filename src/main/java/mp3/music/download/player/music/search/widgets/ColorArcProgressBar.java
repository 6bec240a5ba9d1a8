/*
 * Draws a 270-degree gray track and a colored arc over it, whose sweep is progressRatio of the
 * track, with the rounded percentage centered. setProgress runs a 300 ms animation from the
 * current value to the target. Each frame redraws the view.
 */
package mp3.music.download.player.music.search.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.ui.ProgressAnimationListener;
import mp3.music.download.player.music.search.MyApplication;

/**
 * Arc-shaped progress (0..maxValue) with the percentage in the middle; setProgress animates from the
 * shown value to the new one (the duplicate finder's scan progress).
 */
public class ColorArcProgressBar extends View {

    public float maxValue = 100f;
    public float currentValue;
    public float progressRatio;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(10 * density);
        trackPaint.setColor(Color.LTGRAY);
        // The arc copies the track's stroke style, width and round caps; only its color is set
        // again on each draw.
        arcPaint.set(trackPaint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(28 * density);
        textPaint.setColor(Color.DKGRAY);
    }

    public void setProgress(int progress) {
        if (animator != null) {
            animator.cancel();
        }
        // The target is capped at maxValue, so 150 with the default max animates to 100; values
        // below zero are not raised.
        animator = ValueAnimator.ofFloat(currentValue, Math.min(progress, maxValue));
        animator.setDuration(300);
        animator.addUpdateListener(new ProgressAnimationListener(this));
        // Redraws on every animation frame so the arc follows the animated value.
        animator.addUpdateListener(animation -> invalidate());
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth();
        // Inset by the stroke width so the stroke fits in the view: a 200x150 view at density 2
        // has a 20 px stroke, a 110 px square, left 45 and top 20.
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        bounds.set(left, top, left + size, top + size);
        // Starting at 135 degrees and sweeping 270 leaves the 90-degree gap centered at the
        // bottom.
        canvas.drawArc(bounds, 135, 270, false, trackPaint);
        arcPaint.setColor(MyApplication.accentColor != 0 ? MyApplication.accentColor : Color.BLUE);
        // The arc's sweep scales with progressRatio: 0.5 gives 135 degrees.
        canvas.drawArc(bounds, 135, 270 * progressRatio, false, arcPaint);
        // Subtracting half of descent plus ascent moves the baseline so the text is centered
        // vertically.
        canvas.drawText(Math.round(progressRatio * 100) + "%", getWidth() / 2f,
                getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
