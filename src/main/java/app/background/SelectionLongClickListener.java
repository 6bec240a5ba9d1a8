/*
 * Starts the artist list's contextual action mode on a long press. It also marks the pressed row
 * as selected and restyles the action bar. The mode is stored in viewModel.actionMode, which
 * ActionModeCallback clears when the mode ends.
 */
package app.background;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.OnItemLongClickListener;
import app.media.AppUtils;

public final class SelectionLongClickListener implements OnItemLongClickListener {
    public final ArtistFragment fragment;

    public SelectionLongClickListener(ArtistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(int index, View view) {
        ArtistFragment fragment = this.fragment;
        SelectionState selectionState = fragment.viewModel;
        if (selectionState.actionMode != null) {
            // While a mode is open, the long press is not consumed and no second mode is started.
            return false;
        }
        selectionState.actionMode =
                ((AppCompatActivity) fragment.getActivity()).startSupportActionMode(fragment.actionCallback);
        if (fragment.viewModel.selectedIds != null) {
            // Only the pressed row is marked and redrawn; the rest of the list is not rebound.
            ArtistFragment.toggleSelection(fragment, index);
            fragment.adapter.notifyItemChanged(index);
        }
        AppUtils.applyActionBarBackground(fragment.getActivity());
        return true;
    }
}
