package app.ui.adapter2;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.drag.ItemMoveCallback;
import app.ui.drag.ItemMoveListener;

/**
 * Allows vertical drags only; swipes are disabled by passing 0 as the swipe flags.
 */
public final class DragCallback
      extends ItemMoveCallback {
	
	public DragCallback(ItemMoveListener listener) {
		super(listener);
	}

	@Override
	public final int getMovementFlags(RecyclerView viewHolder, RecyclerView.ViewHolder target) {
		return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
	}
}
