/*
 * Handles row taps. In selection mode a tap toggles that row's selection and redraws the row;
 * otherwise it posts a CursorTask for the tapped position.
 */
package app.album3;

import android.database.Cursor;
import android.os.Handler;
import android.view.View;

import app.ads.OnItemClickListener;
import app.task.CursorTask;
import app.ui.adapter.SongListAdapter;

public final class ItemClickListener implements OnItemClickListener {
    public final AlbumFragment fragment;

    public ItemClickListener(AlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position, View view) {
        final AlbumViewModel viewModel = fragment.viewModel;
        if (viewModel.actionMode != null) {
            AlbumFragment.toggleSelection(fragment, position);
            ((SongListAdapter) fragment.recyclerView.getAdapter()).notifyItemChanged(position);
            return;
        }
        final Cursor cursor = viewModel.cursor;
        if (cursor == null)
            return;
        // Nothing happens before the cursor has been loaded. The task is posted to a Handler, so
        // it runs after the current click handling returns.
        new Handler().post(new CursorTask(this, cursor, position, 2));
    }
}
