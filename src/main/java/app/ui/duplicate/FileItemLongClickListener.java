/*
 * Starts selection mode on a long press. It opens an action mode with the fragment's shared
 * callback, stores it in the model, selects the pressed row and restyles the action bar.
 */
package app.ui.duplicate;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import app.media.AppUtils;

import app.ui.adapter.DuplicateAdapter;

import app.ads.OnItemLongClickListener;

public final class FileItemLongClickListener implements OnItemLongClickListener {
    public final DuplicateFilesFragment fragment;
    public FileItemLongClickListener(DuplicateFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(int position, View v) {
        DuplicateViewModel viewModel;

        viewModel = this.fragment.viewModel;
        // Returns false while a mode is already active, leaving selection changes to taps.
        if (viewModel.actionMode != null) {
            return false;
        }

        ActionMode mode = ((AppCompatActivity)this.fragment.getActivity()).startSupportActionMode(this.fragment.actionModeCallback);
        viewModel.actionMode = mode;

        // The pressed row becomes the first selected entry, and only that item is redrawn.
        if (fragment.viewModel.selectedPositions != null) {
            DuplicateFilesFragment.toggleSelection(fragment, position);
            ((DuplicateAdapter) fragment.recyclerView.getAdapter()).notifyItemChanged(position);
        }

        AppUtils.applyActionBarBackground(this.fragment.getActivity());

        return true;
    }
}
