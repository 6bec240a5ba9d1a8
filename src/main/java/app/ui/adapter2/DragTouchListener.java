/*
 * Starts a drag of a track row as soon as its handle is pressed, using the item touch helper held
 * by the adapter's fragment.
 */
package app.ui.adapter2;

import android.view.MotionEvent;
import android.view.View;

public final class DragTouchListener implements View.OnTouchListener {

	public final TrackAdapter adapter;
	public final TrackViewHolder holder;

	public DragTouchListener(TrackAdapter adapter, TrackViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	public final boolean onTouch(View view, MotionEvent motionEvent) {
		if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
			adapter.listener.touchHelper.startDrag(holder);
		}
		// Returning false leaves the event unconsumed for other handlers.
		return false;
	}
}
