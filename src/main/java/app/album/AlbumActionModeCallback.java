/*
 * Drives the contextual action bar for multi-selection in the album list. Creating the mode
 * inflates the shared action-mode menu. A menu click either closes the mode, or turns the selected
 * list positions into song ids through the view model's cursor and runs the chosen action on them.
 * Destroying the mode clears both the mode and the selection. The view model's actionMode, cursor
 * and selectedIds are shared with the fragment and its click listeners.
 */
package app.album;

import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;

import app.background.ActionModeFinisher;

import app.media.MediaStoreUtils;

import java.util.ArrayList;

import mp3.music.download.player.music.search.R;

public final class AlbumActionModeCallback implements ActionMode.Callback {
    public final AlbumFragment fragment;

    public AlbumActionModeCallback(AlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        // The cancel item only ends the mode; the clean-up then happens in onDestroyActionMode.
        if (item.getItemId() == R.id.action_modecancel) {
            actionMode.finish();
            return true;
        }

        final AlbumFragment albumFragment = this.fragment;
        final Cursor cursor = albumFragment.viewModel.cursor;

        // Without a loaded cursor no action runs, yet the click is still reported as handled.
        if (cursor != null) {
            FragmentActivity activity = albumFragment.getActivity();

            // selectedIds holds adapter positions, not ids, so they are resolved to song ids
            // against the current cursor.
            long[] selectedSongIds = MediaStoreUtils.getSongIdsAtPositions(
                    cursor, albumFragment.viewModel.selectedIds);

            MediaStoreUtils.runWithCallback(
                    item.getItemId(),
                    activity,
                    new ActionModeFinisher(actionMode, 1),
                    selectedSongIds
            );
        }

        return true;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.action_mode_fragments, menu);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        final AlbumFragment albumFragment = this.fragment;
        // Clearing actionMode sends later taps in the click listeners back to their normal
        // handling instead of toggling selection.
        albumFragment.viewModel.actionMode = null;

        ArrayList<Integer> selectedIds = albumFragment.viewModel.selectedIds;
        if (selectedIds != null) {
            selectedIds.clear();
            // Redraws every row so the highlights of the cleared selection disappear.
            albumFragment.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false means the menu is left as inflated in onCreateActionMode.
        return false;
    }
}
