package app.ui;

import android.animation.ValueAnimator;

import mp3.music.download.player.music.search.widgets.ColorArcProgressBar;

/**
 * Callback {@link android.animation.ValueAnimator.AnimatorUpdateListener} for animating the progress bar.
 */
public final class ProgressAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Sets the bar's fields only; nothing here redraws it.
     */
    public final ColorArcProgressBar bar;

    public ProgressAnimationListener(ColorArcProgressBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float progress = (float) animation.getAnimatedValue();

        // Update the current value and its ratio to the maximum
        bar.currentValue = progress;
        // maxValue of 0 gives Infinity or NaN, as this is float division.
        bar.progressRatio = bar.currentValue / bar.maxValue;
    }

}
