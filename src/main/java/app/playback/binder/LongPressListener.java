/*
 * Gesture callbacks for the drawer list's GestureDetector; only onSingleTapUp returns true, which
 * makes the detector report a finished tap to DrawerTouchListener.
 */
package app.playback.binder;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.versions.CastSessionListener;

public final class LongPressListener extends GestureDetector.SimpleOnGestureListener {

    public final RecyclerView view;
    public final CastSessionListener listener;

    public LongPressListener(RecyclerView view, CastSessionListener listener) {
        super();
        this.view = view;
        this.listener = listener;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        // Needs both a row under the press and a listener before it reads that row's adapter
        // position.
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null) {
            view.getChildAdapterPosition(child);
            listener.getClass();
        }
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return true;
    }
}
