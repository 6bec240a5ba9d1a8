/*
 * Page-change callback that ignores every selected page and does nothing.
 */
package app.playback.binder;

import androidx.viewpager2.widget.ViewPager2;

public final class NoOpPageListener extends ViewPager2.OnPageChangeCallback {
    @Override
    public final void onPageSelected(int position) {}
}
