/*
 * Turns a long press on an album into the start of selection mode. It starts the support action
 * mode on the fragment's shared callback and stores it in the view model. It then selects the
 * pressed item, redraws it and applies the action bar styling.
 */
package ui.album;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.OnItemLongClickListener;

import app.media.AppUtils;

public final class SelectionClickListener implements OnItemLongClickListener {
    public final AlbumFragment fragment;

    public SelectionClickListener(AlbumFragment albumFragment) {
        this.fragment = albumFragment;
    }

    @Override // app.ads.OnItemLongClickListener
    public final boolean onItemLongClick(int position, View view) {
        AlbumFragment albumFragment = this.fragment;
        AlbumViewModel albumViewModel = albumFragment.viewModel;
        // While a selection mode is already active the press is not consumed; returning false
        // passes it on.
        if (albumViewModel.actionMode != null) {
            return false;
        }
        albumViewModel.actionMode = ((AppCompatActivity) albumFragment.getActivity()).startSupportActionMode(albumFragment.actionModeCallback);
        // Starting the mode does not select anything, so the pressed position is added here and
        // that one row is redrawn.
        AlbumFragment.toggleSelection(albumFragment, position);
        albumFragment.adapter.notifyItemChanged(position);
        AppUtils.applyActionBarBackground(albumFragment.getActivity());
        return true;
    }
}
