/*
 * Drag configuration for PlaylistFragment's track list that reuses SimpleItemTouchHelperCallback
 * but restricts which movements are allowed.
 */
package app.ui.adapter2;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import mp3.music.download.player.music.search.drag_recycler.ItemTouchHelperAdapter;
import mp3.music.download.player.music.search.drag_recycler.SimpleItemTouchHelperCallback;

public final class DragCallback2 extends SimpleItemTouchHelperCallback {

    public DragCallback2(ItemTouchHelperAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags UP and DOWN with swipe flags 0 mean rows can only be dragged vertically and
        // are never swiped away.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }
}
