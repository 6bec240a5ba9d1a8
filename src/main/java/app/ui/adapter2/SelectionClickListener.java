/*
 * Long-click handler for PlaylistFragment's rows that opens the ActionModeCallback2 mode and
 * toggles the pressed row in the adapter's selection.
 */
package app.ui.adapter2;

import android.util.SparseBooleanArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.media.AppUtils;
import app.ads.OnItemLongClickListener;

public final class SelectionClickListener implements OnItemLongClickListener {

    @NonNull
    public final PlaylistFragment fragment;

    public SelectionClickListener(@NonNull PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(int position, View v) {

        // While a mode is already open, the selection is left unchanged and false is returned.
        if (fragment.viewModel.actionMode != null) {
            return false; // Already in action mode
        }

        fragment.viewModel.actionMode = ((AppCompatActivity) fragment.getActivity()).startSupportActionMode(fragment.actionModeCallback);
        if (fragment.adapter != null) {
            SparseBooleanArray selection = fragment.adapter.selection;

            // Toggling removes the key instead of storing false. Pressing row 4 twice first puts 4
            // and then deletes it, so only selected rows remain as keys for ActionModeCallback2 to
            // read.
            if (selection.get(position, false)) {
                selection.delete(position);
            } else {
                selection.put(position, true);
            }
            fragment.adapter.notifyDataSetChanged();
        }
        AppUtils.applyActionBarBackground(fragment.getActivity());
        return true;
    }
}
