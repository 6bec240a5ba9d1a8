/*
 * Quadratic ease-out over a fixed 200 ms, where uCrop eases in and out cubically over a duration
 * its caller passes.
 */
package crop;

import android.os.SystemClock;

import com.cropper.view.GestureCropImageView;

/**
 * Stand-in for the uCrop library's zoom animation (part of the GestureCropImageView stand-in):
 * scales the view from startScale by deltaScale around x, y in 200 ms, one step per frame.
 */
public final class ZoomAnimator implements Runnable {
    private static final long DURATION = 200;

    private final GestureCropImageView view;
    private final float startScale;
    private final float deltaScale;
    private final float x;
    private final float y;
    private final long startTime = SystemClock.uptimeMillis();

    public ZoomAnimator(GestureCropImageView view, float startScale, float deltaScale, float x, float y) {
        this.view = view;
        this.startScale = startScale;
        this.deltaScale = deltaScale;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) DURATION);
        float target = startScale + deltaScale * (1f - (1f - t) * (1f - t));
        view.postScale(target / view.getMatrixScale(view.mCurrentImageMatrix), x, y);
        if (t < 1f) {
            view.post(this);
        }
    }
}
