/*
 * Starts dragging a tab row as soon as a finger goes down on its handle, through the touch helper
 * held by the adapter's dragHelper.
 */
package app.ui.adapter;

import android.view.MotionEvent;
import android.view.View;

public final class DragTouchListener implements View.OnTouchListener {

    public final TabOrderAdapter adapter;
    public final TabViewHolder holder;

    public DragTouchListener(TabOrderAdapter adapter, TabViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                adapter.dragHelper.touchHelper.startDrag(holder);
            }

            // Returning false leaves the event unconsumed, so the view's other touch handling
            // still runs.
            return false;
        }
}
