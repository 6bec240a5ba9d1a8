/*
 * A text view the user drags vertically. A press records the offset between the view's top and the
 * finger and tints the background, each move repositions the view with a zero-length animation,
 * and text updates are ignored while a drag is under way.
 */
package mp3.music.download.player.music.search.vid.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class DragText extends AppCompatTextView {

    public boolean isDragging;
    public float dragOffset;

    public DragText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                // Example: top at 300 and finger at 340 gives -40, so a move to raw y 400 puts the
                // top at 360.
                dragOffset = getY() - event.getRawY();
                setBackgroundColor(Color.parseColor("#60757575"));
                break;
            case MotionEvent.ACTION_MOVE:
                isDragging = true;
                animate()
                        .y(event.getRawY() + dragOffset)
                        .setDuration(0)
                        .start();
                break;
            case MotionEvent.ACTION_UP:
                setBackgroundColor(Color.TRANSPARENT);
                isDragging = false;
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public final void setText(CharSequence text, BufferType type) {
        // Text arriving mid-drag is dropped, not deferred, so the view shows its old text after
        // release until the next setText.
        if (!isDragging) {
            super.setText(text, type);
        }
    }
}
