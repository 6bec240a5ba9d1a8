/*
 * Turns a long press on a playlist row into the start of multi-selection. It opens the support
 * action mode with the fragment's callback, records the mode in the view model, and toggles the
 * row in the adapter's shared selection.
 */
package app.ui.adapter2;

import android.util.SparseBooleanArray;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import app.media.AppUtils;
import app.ads.OnItemLongClickListener;

public final class ItemClickListener
      implements OnItemLongClickListener {

	public final AlbumFragment fragment;

	public ItemClickListener(AlbumFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onItemLongClick(int itemPosition, View view) {

      AlbumFragment fragment = this.fragment;

      Objects.requireNonNull(fragment.adapter);

      // Negative positions are ignored without consuming the press.
      if (itemPosition < 0) {
         return false;
      }

      AlbumViewModel viewModel = fragment.viewModel;
      // While a mode is already active the press is left unconsumed, so a second mode is never
      // started on top of it.
      if (viewModel.actionMode != null) {
         return false;
      }

      viewModel.actionMode = (
            (AppCompatActivity) fragment.getActivity())
            .startSupportActionMode(fragment.actionModeCallback
      );

      PlaylistAdapter playlistAdapter = fragment.adapter;

      if (playlistAdapter != null) {
         SparseBooleanArray selection = playlistAdapter.selection;
         // Toggle: a selected position is removed and an unselected one is stored as true;
         // position 2, if absent, becomes selected.
         if (selection.get(itemPosition, false)) {
            selection.delete(itemPosition);
         } else {
            selection.put(itemPosition, true);
         }

         playlistAdapter.notifyItemChanged(itemPosition);
      }

      // The activity's action bar is restyled after the mode starts.
      AppUtils.applyActionBarBackground(fragment.getActivity());
      return true;
	}
}
