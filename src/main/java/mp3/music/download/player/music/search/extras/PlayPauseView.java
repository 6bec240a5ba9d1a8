package mp3.music.download.player.music.search.extras;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import app.ads.PlayPauseDrawable;
import app.ads.PlayPauseProperty;
import mp3.music.download.player.music.search.R;

/**
 * The player's play/pause button: a round background whose colour tells the state, with a
 * PlayPauseDrawable that morphs between the pause bars and the play triangle.
 */
public class PlayPauseView extends FrameLayout {
    /** kind 1: the background colour (Integer). */
    public static final PlayPauseProperty COLOR = new PlayPauseProperty(Integer.class, "color", 1);

    public final PlayPauseDrawable drawable;
    public final Paint paint = new Paint();
    /** Background while the play triangle shows (paused) and while the pause bars show (playing). */
    public final int playColor;
    public final int pauseColor;
    public int color;
    public AnimatorSet animatorSet;

    public PlayPauseView(Context context) {
        this(context, null);
    }

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, so without this neither the circle nor the drawable
        // would be painted.
        setWillNotDraw(false);
        setClickable(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        playColor = ContextCompat.getColor(context, R.color.playpause_play);
        pauseColor = ContextCompat.getColor(context, R.color.playpause_pause);
        // The drawable starts at progress 0, the pause bars.
        color = pauseColor;
        drawable = new PlayPauseDrawable(context);
        // With this view as its callback, the drawable's invalidations redraw this view.
        // verifyDrawable must accept it, or those invalidations are ignored.
        drawable.setCallback(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawable.setBounds(0, 0, w, h);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(color);
        // The circle fits the shorter side. For a 48x40 view the radius is 20, centred at (24,
        // 20).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        drawable.draw(canvas);
    }

    /** Shows the play triangle (nothing is playing). */
    public void setPlay() {
        finishAnimation();
        // reversed is true while the play triangle shows. Toggling only when the icon differs
        // keeps a repeated setPlay from flipping it back to the pause bars.
        if (!drawable.reversed) {
            toggle(playColor);
        }
    }

    /** Shows the pause bars (playing). */
    public void setPause() {
        finishAnimation();
        if (drawable.reversed) {
            toggle(pauseColor);
        }
    }

    /** A running morph is ended first, so the drawable's reversed flag tells the shown icon. */
    private void finishAnimation() {
        if (animatorSet != null && animatorSet.isStarted()) {
            animatorSet.end();
        }
    }

    private void toggle(int toColor) {
        // ArgbEvaluator blends each colour channel. A plain int animation between two ARGB values
        // would pass through unrelated colours.
        ObjectAnimator colorAnim = ObjectAnimator.ofInt(this, COLOR, toColor);
        colorAnim.setEvaluator(new ArgbEvaluator());
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(200);
        // Colour and morph share one set, so ending the set in finishAnimation ends both together.
        animatorSet.playTogether(colorAnim, drawable.createAnimator());
        animatorSet.start();
    }
}
