package mp3.music.download.player.music.search.widgets;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

import aby.slidinguu.panel.DeferredAction;
import app.ui.RepeatCallback;

/**
 * An image button that, once held down (a long press), calls its repeatListener again every
 * repeatInterval ms until it is released. The first call has repeatCount 0, the call on release
 * has -1. A short tap stays a normal click.
 */
public class RepeatingImageButton extends ImageButton {
    /** The wait before the first repeat: the long-press time of the platform. */
    public static final int INITIAL_DELAY = 500;

    public RepeatCallback repeatListener;
    public long repeatInterval = 500;
    public long startTime;
    public int repeatCount;
    /** Posted while the button is held: DeferredAction kind 2 calls refreshPressed and reposts. */
    public final Runnable repeater = new DeferredAction(2, this);

    public RepeatingImageButton(Context context) {
        this(context, null);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setLongClickable(true);
    }

    public void setRepeatListener(RepeatCallback listener, long interval) {
        repeatListener = listener;
        repeatInterval = interval;
    }

    @Override
    public boolean performLongClick() {
        if (repeatListener == null) {
            return super.performLongClick();
        }
        // A non-zero startTime marks the button as held; release() reports only then.
        startTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        // Posted with no delay, so the first call (repeatCount 0) comes right after the long
        // press.
        post(repeater);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Up or cancel ends the repeats. After a short tap startTime is 0, so no release call is
        // made.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            release();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The key equivalents of lifting the finger.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            release();
        }
        return super.onKeyUp(keyCode, event);
    }

    /** Stops the repeats; a held button reports its release once (repeatCount -1). */
    private void release() {
        removeCallbacks(repeater);
        if (startTime != 0) {
            refreshPressed(true);
            // Reset so a second up event does not report the release again.
            startTime = 0;
        }
    }

    /** Tells the listener how long the button has been held. */
    public void refreshPressed(boolean last) {
        long now = SystemClock.elapsedRealtime();
        if (repeatListener != null) {
            // The post-increment gives 0, 1, 2, and so on; the release call passes -1 and leaves
            // the count alone.
            repeatListener.onRepeat(this, now - startTime, last ? -1 : repeatCount++);
        }
    }
}
