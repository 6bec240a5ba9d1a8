/*
 * Drives the contextual action bar for multi-selection in the album list. Any menu choice other
 * than cancel reads the song ids at the selected positions from the view model's cursor. It passes
 * them to MediaStoreUtils together with an ActionModeFinisher for the mode. Ending the mode by any
 * route clears the stored mode and the selection, then redraws the list.
 */
package app.album3;

import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;

import app.media.MediaStoreUtils;
import app.background.ActionModeFinisher;

import java.util.ArrayList;

import mp3.music.download.player.music.search.R;

public final class SelectionActionCallback implements ActionMode.Callback {
    public final AlbumFragment fragment;

    public SelectionActionCallback(AlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Cancel only finishes the mode; the cleanup happens in onDestroyActionMode.
        if (menuItem.getItemId() == R.id.action_modecancel) {
            if (actionMode != null) {
                actionMode.finish();
            }
            return true;
        }
        Cursor cursor = fragment
                .viewModel
                .cursor;
        // Without a loaded cursor the click is still consumed but does nothing.
        if (cursor != null) {
            FragmentActivity activity = fragment.getActivity();
            MediaStoreUtils.runWithCallback(
                    menuItem
                            .getItemId(),
                    activity,
                    new ActionModeFinisher(actionMode, 1),
                    MediaStoreUtils.getSongIdsAtPositions(
                            cursor,
                            fragment.viewModel.selectedPositions
                    )
            );
        }
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.action_mode_fragments, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        AlbumViewModel viewModel = fragment.viewModel;
        viewModel.actionMode = null;
        ArrayList<Integer> sp = viewModel.selectedPositions;
        if (sp != null) {
            sp.clear();
            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu needed no update.
        return false;
    }
}
