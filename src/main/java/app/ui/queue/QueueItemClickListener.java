/*
 * Handles a tap on a queue row: with action mode open it toggles that row's selection, otherwise
 * it plays every ID in the cursor starting at the tapped position.
 */
package app.ui.queue;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import app.media.MediaStoreUtils;

public final class QueueItemClickListener implements AdapterView.OnItemClickListener {
  public final QueueFragment fragment;

  public QueueItemClickListener(QueueFragment f) {
    fragment = f;
  }

  @Override public final void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    QueueFragment f = fragment;
    if (f.viewModel.actionMode != null) {
      QueueFragment.toggleSelection(f, position);
      return;
    }
    Cursor cursor = f.adapter.getCursor();
    // An empty cursor returns before any playback is requested.
    if (cursor.getCount() == 0) return;
    Context context = f.getContext();
    MediaStoreUtils.playAll(context, MediaStoreUtils.cursorToIds(cursor), position, false);
  }
}
