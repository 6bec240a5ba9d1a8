/*
 * Starts multi-selection on a long press: if no action mode is active, it starts one with the
 * fragment's callback, stores it in the view model, selects the pressed row and restyles the
 * action bar.
 */
package app.album;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.media.AppUtils;

import app.ui.adapter.SongListAdapter;

import app.ads.OnItemLongClickListener;

public final class AlbumItemLongClickListener implements OnItemLongClickListener {
    public final AlbumFragment fragment;

    public AlbumItemLongClickListener(AlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(int position, View view) {
        final AlbumFragment albumFragment = fragment;
        final AlbumSelectionViewModel viewModel = albumFragment.viewModel;

        if (viewModel.actionMode != null) {
            // With a mode already running, the long press is reported as unhandled and the current
            // selection stays as it is.
            return false;
        }

        AppCompatActivity activity = (AppCompatActivity) albumFragment.getActivity();
        // The mode is stored before the toggle, so a following tap in the click listener sees
        // selection mode as active.
        viewModel.actionMode = activity.startSupportActionMode(albumFragment.actionModeCallback);

        if (viewModel.selectedIds != null) {
            AlbumFragment.toggleSelection(albumFragment, position);
            ((SongListAdapter) albumFragment.recyclerView.getAdapter()).notifyItemChanged(position);
        }

        AppUtils.applyActionBarBackground(albumFragment.getActivity());
        return true;
    }
}
