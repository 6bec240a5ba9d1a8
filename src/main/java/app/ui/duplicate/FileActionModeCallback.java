/*
 * Drives the contextual action bar for the file list. It inflates the action menu, runs the chosen
 * action on the selected rows, and on exit clears the selection that the fragment's listeners
 * built up. All state is reached through fragment.viewModel.
 */
package app.ui.duplicate;

import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;

import app.dispatch.ActionDispatcher;

import app.media.MediaStoreUtils;

import java.util.ArrayList;

import mp3.music.download.player.music.search.R;

public final class FileActionModeCallback implements ActionMode.Callback {
    public final DuplicateFilesFragment fragment;
    
    public FileActionModeCallback(DuplicateFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Every item except cancel turns the selected cursor positions into song ids and passes
        // them to runWithCallback along with the item id and the mode. With no cursor, nothing
        // runs. Each click returns true, marking it handled.
        if (item.getItemId() != R.id.action_modecancel) {
            Cursor cursor = this.fragment.viewModel.cursor;
            if (cursor != null) {
                FragmentActivity activity = this.fragment.getActivity();
                this.fragment.getActivity();

                long[] eventIds = MediaStoreUtils.getSongIdsAtPositions(cursor, this.fragment.viewModel.selectedPositions);
                MediaStoreUtils.runWithCallback(item.getItemId(), activity, new ActionDispatcher(9, mode), eventIds);
            }
        } else if (mode != null) {
            mode.finish();
        }

        return true;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.action_mode_fragments, menu);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        DuplicateViewModel viewModel = this.fragment.viewModel;
        // Clearing actionMode lets the next long click start a new mode. Emptying the selection
        // and then redrawing every row removes all highlights at once.
        viewModel.actionMode = null;
        ArrayList positions = viewModel.selectedPositions;

        if (positions != null) {
            positions.clear();
            this.fragment.recyclerView.getAdapter().notifyDataSetChanged();
        }

    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed.
        return false;
    }
}
