/*
 * Runs the contextual action bar for the artist list. It inflates the action menu, turns a clicked
 * action into song ids for the selected rows, and passes them to MediaStoreUtils.runWithCallback.
 * When the mode is torn down, it clears the selection and redraws the list. All of this works
 * through the fragment's viewModel fields: cursor, selectedIds and actionMode.
 */
package app.background;

import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;

import app.media.MediaStoreUtils;

import mp3.music.download.player.music.search.R;

public final class ActionModeCallback implements ActionMode.Callback {
    public final ArtistFragment fragment;

    public ActionModeCallback(ArtistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        ArtistFragment fragment = this.fragment;
        // The cancel item only calls finish(), which in turn calls onDestroyActionMode, so the
        // selection is cleared there and not here.
        if (menuItem.getItemId() == R.id.action_modecancel) {
            actionMode.finish();
            return true;
        }
        try {
            SelectionState selectionState = fragment.viewModel;
            Cursor cursor = selectionState.cursor;
            // With no cursor loaded, nothing runs and the mode stays open, but the click is still
            // reported as handled.
            if (cursor != null) {
                // Two steps: the selected ids are first turned into column values read from the
                // cursor, and those values are then resolved into song ids.
                long[] atts = MediaStoreUtils.getSongIdsForKeys(
                        fragment.getContext(),
                        MediaStoreUtils.getColumnValues(cursor, selectionState.selectedIds, 100),
                        100
                );
                FragmentActivity activity = fragment.getActivity();
                // Type 0 closes this mode once the action reports completion; ActionModeFinisher
                // ends the mode the same way for every type.
                ActionModeFinisher finisher = new ActionModeFinisher(actionMode, 0);
                MediaStoreUtils.runWithCallback(menuItem.getItemId(), activity, finisher, atts);
            }
        } catch (Exception e) {
            // Errors are only logged, so the mode stays open and the click still counts as
            // handled.
            e.printStackTrace();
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
        ArtistFragment fragment = this.fragment;
        // Clearing the stored mode lets SelectionLongClickListener start a new one; that listener
        // refuses while this field is non-null.
        fragment.viewModel.actionMode = null;
        if (fragment.viewModel.selectedIds != null) {
            fragment.viewModel.selectedIds.clear();
            // A full rebind, so every previously highlighted row is redrawn unselected.
            fragment.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu was not changed after creation.
        return false;
    }
}
