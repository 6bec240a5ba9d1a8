/*
 * Handles a tap on a list row. During selection mode it toggles the row and redraws only that
 * item; otherwise it reads the row's media id from the model's cursor and posts a task for it.
 */
package app.ui.duplicate;

import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;

import app.ui.adapter.DuplicateAdapter;

import app.ads.OnItemClickListener;

import app.video.listener.DelayedSeekTask;

public final class FileItemClickListener implements OnItemClickListener {
    public final DuplicateFilesFragment fragment;
    public FileItemClickListener(DuplicateFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(int position, View v) {
        DuplicateViewModel viewModel;
        viewModel = this.fragment.viewModel;
        // While the model holds an action mode, taps edit the selection instead of opening the
        // item.
        if (viewModel.actionMode != null) {
            DuplicateFilesFragment.toggleSelection(this.fragment, position);
            ((DuplicateAdapter) fragment.recyclerView.getAdapter()).notifyItemChanged(position);

        } else {
            viewModel = fragment.viewModel;
            Cursor cursor = viewModel.cursor;
            if (cursor != null) {
                // If moving the cursor throws, the error is logged and the tap is abandoned before
                // any id is read.
                try {
                    cursor.moveToPosition(position);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }

                // The id comes from the _ID column. A no-argument Handler posts to the calling
                // thread's looper, so the task runs after this click handler returns.
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));

                (new Handler()).post(new DelayedSeekTask(1, id, this));
            }
        }
    }
}
