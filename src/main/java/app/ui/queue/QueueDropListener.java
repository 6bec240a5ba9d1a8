package app.ui.queue;

import android.database.Cursor;

import app.ui.adapter.SongCursorAdapter;
import cursor.QueueCursor;
import mp3.music.download.player.music.search.drag.DragSortListView;

/**
 * A row of the queue dropped at a new place: the service moves the track in its queue, and the
 * list is redrawn.
 */
public final class QueueDropListener implements DragSortListView.DropListener {
    public final QueueFragment fragment;

    public QueueDropListener(QueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void drop(int from, int to) {
        SongCursorAdapter adapter = fragment.adapter;
        // A drop that happens before the fragment has an adapter is ignored.
        if (adapter == null) {
            return;
        }
        Cursor cursor = adapter.getCursor();
        // Only a QueueCursor can reorder rows; with any other cursor the drop has no effect.
        if (cursor instanceof QueueCursor) {
            ((QueueCursor) cursor).moveItem(from, to);
            // Every row between from and to shifts by one, so the whole list is redrawn.
            adapter.notifyDataSetChanged();
        }
    }
}
