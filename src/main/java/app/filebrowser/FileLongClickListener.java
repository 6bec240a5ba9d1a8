/*
 * Starts multi-select on a long press. When no action mode is active, it starts one with the
 * fragment's selectionCallback and stores it in viewModel.actionMode, so later taps toggle
 * selection. It then toggles and redraws the pressed row and vibrates. It returns true only when
 * it started a mode, and false while a mode is already running.
 */
package app.filebrowser;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.ui.adapter.FolderAdapter;
import app.media.AppUtils;
import app.ads.OnItemLongClickListener;

public final class FileLongClickListener implements OnItemLongClickListener {

    public final FolderFragment fragment;

    public FileLongClickListener(FolderFragment folderFragment) {
        this.fragment = folderFragment;
    }

    @Override
    public final boolean onItemLongClick(int position, View longClickedView) {
        FolderFragment folderFragment = this.fragment;
        FolderViewModel viewModel = folderFragment.viewModel;

        if (viewModel.actionMode == null) {
            // Start action mode for multi-select
            Activity activity = folderFragment.getActivity();
            ActionMode.Callback selectionCallback = folderFragment.selectionCallback;

            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            // The activity must be an AppCompatActivity, or the cast throws ClassCastException.
            ActionMode newActionMode = appCompatActivity.startSupportActionMode(selectionCallback);

            viewModel.actionMode = newActionMode;

            // Select/toggle the long-clicked item
            ArrayList selectedItems = folderFragment.viewModel.selected;
            // When selected is null, the mode still starts, but the pressed row is not selected.
            if (selectedItems != null) {
                FolderFragment.toggleSelection(folderFragment, position);

                RecyclerView recyclerView = folderFragment.recyclerView;
                ((FolderAdapter) recyclerView.getAdapter()).notifyItemChanged(position);
            }

            AppUtils.vibrate(folderFragment.getActivity());
            return true;
        }

        return false;
    }
}
