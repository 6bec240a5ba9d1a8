/*
 * Limits item touch handling for the list to vertical dragging. Movement flags allow only up and
 * down drags. Swipe flags are zero, so rows cannot be swiped away.
 */
package app.ui.adapter2;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import mp3.music.download.player.music.search.drag_recycler.ItemTouchHelperAdapter;
import mp3.music.download.player.music.search.drag_recycler.SimpleItemTouchHelperCallback;

public final class DragCallback
      extends SimpleItemTouchHelperCallback {
	
	public DragCallback(ItemTouchHelperAdapter listener) {
		super(listener);
	}

	@Override
	public final int getMovementFlags(RecyclerView viewHolder, RecyclerView.ViewHolder target) {
		return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
	}
}
