/*
 * Runs the queue's contextual action mode: it inflates the queue menu, removes selected tracks
 * through the playback service or passes other actions to MediaStoreUtils.runWithCallback with the
 * selected IDs, and when the mode ends clears the stored mode and the adapter's selection.
 */
package app.ui.queue;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import app.background.ActionModeFinisher;
import app.media.MediaStoreUtils;
import app.playback.service.PlaybackService;
import app.ui.adapter.SongCursorAdapter;

import mp3.music.download.player.music.search.R;

public final class QueueActionModeCallback implements ActionMode.Callback {
  public final QueueFragment fragment;

  public QueueActionModeCallback(QueueFragment f) {
    fragment = f;
  }

  @Override public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
    mode.getMenuInflater().inflate(R.menu.menu_actmod_frag_queue, menu);
    return true;
  }

  @Override public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // Returning false reports that the menu was not changed.
    return false;
  }

  @Override public final void onDestroyActionMode(ActionMode mode) {
    QueueFragment f = fragment;
    // Clearing the stored mode sends taps back to playing songs and lets a later long press open a
    // new mode.
    f.viewModel.actionMode = null;
    SongCursorAdapter adapter = f.adapter;
    if (adapter != null) {
      adapter.selectedItems.clear();
      adapter.notifyDataSetChanged();
    }
  }

  @Override public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    if (item.getItemId() == R.id.action_remove) {
      QueueFragment f = fragment;
      long[] ids = f.adapter.getSelectedIds();
      PlaybackService svc = MediaStoreUtils.playbackService;
      if (svc != null) try { svc.removeTracks(ids); } catch (Exception ignored) { }
      // Finishing the mode runs onDestroyActionMode, which clears the selection; a missing or
      // failing service does not prevent this.
      if (mode != null) mode.finish();
    } else {
      QueueFragment f = fragment;
      MediaStoreUtils.runWithCallback(item.getItemId(),
          f.getContext(), new ActionModeFinisher(mode, 1), f.adapter.getSelectedIds());
    }
    return true;
  }

}
