/*
 * Eases out along a quintic curve: 0 maps to 0 and 1 to 1, with a fast start and a slow finish.
 */
package aby.slidinguu.panel;

import android.view.animation.Interpolator;

public final class EaseOutQuintInterpolator implements Interpolator {

    @Override
    public final float getInterpolation(float v) {
        float t = v - 1.0F;
        return t * t * t * t * t + 1.0F;
    }
}
