/*
 * Handles a tap on an album row. While the shared action mode is active, the tap toggles that
 * row's selection and redraws only that row. Otherwise it posts a CursorTask for the row's cursor
 * position to a Handler on the calling thread.
 */
package app.album;

import android.database.Cursor;
import android.os.Handler;
import android.view.View;

import app.task.CursorTask;

import app.ui.adapter.SongListAdapter;

import app.ads.OnItemClickListener;

public final class AlbumItemClickListener implements OnItemClickListener {
    public final AlbumFragment fragment;

    public AlbumItemClickListener(AlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(int position, View view) {
        final AlbumFragment albumFragment = fragment;
        final AlbumSelectionViewModel viewModel = albumFragment.viewModel;

        if (viewModel.actionMode != null) {
            AlbumFragment.toggleSelection(albumFragment, position);
            ((SongListAdapter) albumFragment.recyclerView.getAdapter()).notifyItemChanged(position);
            return;
        }

        final Cursor cursor = viewModel.cursor;
        if (cursor != null) {
            // Posting defers the work until the current click handling has returned.
            new Handler().post(new CursorTask(this, cursor, position, 1));
        }
    }
}
