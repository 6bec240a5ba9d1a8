/*
 * Starts selection mode on a long press and marks the pressed row as the first selected item.
 */
package app.album3;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.OnItemLongClickListener;
import app.ui.adapter.SongListAdapter;

public final class ItemLongClickListener implements OnItemLongClickListener {
    public final AlbumFragment fragment;

    public ItemLongClickListener(AlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(int position, View view) {
        AlbumViewModel viewModel = fragment.viewModel;
        // While a mode is already active, returning false leaves the event unconsumed, so repeated
        // long presses never start a second mode.
        if (viewModel.actionMode != null) {
            return false;
        }
        // The mode is stored before the toggle so that later taps see it and switch to selection
        // behaviour.
        viewModel.actionMode = ((AppCompatActivity) fragment.getActivity()).startSupportActionMode(fragment.actionModeCallback);
        if (fragment.viewModel.selectedPositions != null) {
            AlbumFragment.toggleSelection(fragment, position);
            ((SongListAdapter) fragment.recyclerView.getAdapter()).notifyItemChanged(position);
        }
        return true;
    }
}
