/*
 * Runs the contextual action bar for multi-selecting albums. It inflates the menu and turns a menu
 * click on the selected rows into song IDs, which go with the item id to
 * MediaStoreUtils.runWithCallback. When the mode ends, it clears the view model's action mode and
 * selection and redraws the list.
 */
package ui.album;

import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;

import app.background.ActionModeFinisher;

import app.media.MediaStoreUtils;

import java.util.ArrayList;

import mp3.music.download.player.music.search.R;

public final class ActionModeCallback implements ActionMode.Callback {
    public final AlbumFragment fragment;

    public ActionModeCallback(AlbumFragment albumFragment) {
        this.fragment = albumFragment;
    }

    @Override // androidx.appcompat.view.ActionMode.Callback
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        AlbumFragment albumFragment = this.fragment;
        // The cancel item just ends the mode, and that reaches onDestroyActionMode, which clears
        // the selection.
        if (menuItem.getItemId() == R.id.action_modecancel) {
            actionMode.finish();
            return true;
        }
        try {
            int itemId = menuItem.getItemId();
            Cursor cursor = albumFragment.viewModel.cursor;
            // If no cursor has loaded yet, nothing runs, but the click still counts as handled.
            if (cursor != null) {
                ArrayList arrayList = albumFragment.viewModel.selectedPositions;
                // A column value is read for each selected adapter position, and those values are
                // then resolved to song IDs. The ActionModeFinisher handed to the action is built
                // from this action mode.
                String[] values = MediaStoreUtils.getColumnValues(cursor, arrayList, 101);
                long[] songIdsForKeys = MediaStoreUtils.getSongIdsForKeys(albumFragment.getContext(), values, 101);
                FragmentActivity activity = albumFragment.getActivity();
                MediaStoreUtils.runWithCallback(itemId, activity, new ActionModeFinisher(actionMode, 3), songIdsForKeys);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override // androidx.appcompat.view.ActionMode.Callback
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.action_mode_fragments, menu);
        return true;
    }

    @Override // androidx.appcompat.view.ActionMode.Callback
    public final void onDestroyActionMode(ActionMode actionMode) {
        AlbumFragment albumFragment = this.fragment;
        // Clearing the stored mode lets the next long press start a new one, since
        // SelectionClickListener checks it for null.
        albumFragment.viewModel.actionMode = null;
        ArrayList arrayList = albumFragment.viewModel.selectedPositions;
        if (arrayList != null) {
            arrayList.clear();
            albumFragment.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override // androidx.appcompat.view.ActionMode.Callback
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }
}
