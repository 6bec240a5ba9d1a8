package app.util;

import app.ui.RepeatCallback;
import mp3.music.download.player.music.search.widgets.RepeatingImageButton;

/**
 * Small callbacks chosen by the kind given to the constructor.
 * Kinds 18/19 (video speed +/-) and 20/21 (subtitle delay +/-): while a +/- button is held, each
 * repeat clicks it again, so its click listener steps the value once more.
 */
public final class BufferBuilder implements RepeatCallback {

    public final int kind;

    public BufferBuilder(int kind) {
        this.kind = kind;
    }

    @Override
    public void onRepeat(RepeatingImageButton view, long howLong, int repeatCount) {
        // All other kinds do nothing on repeat.
        switch (kind) {
            case 18:
            case 19:
            case 20:
            case 21:
                // repeatCount -1 is the release, which adds no step
                if (repeatCount >= 0) {
                    // Each repeat goes through the button's click listener, so held and single
                    // taps change the value by the same step.
                    view.performClick();
                }
                break;
        }
    }
}
