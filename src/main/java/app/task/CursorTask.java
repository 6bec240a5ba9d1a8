package app.task;

import android.content.Context;
import android.database.Cursor;

import androidx.fragment.app.Fragment;

import app.media.MediaStoreUtils;

/**
 * Plays every song of a list's cursor, starting at the tapped row. kind 1: listener is an
 * app.album.AlbumItemClickListener; kind 2: an app.album3.ItemClickListener; other kinds: the
 * list fragment itself.
 */
public final class CursorTask implements Runnable {
    public final Object listener;
    public final Cursor cursor;
    public final int position;
    public final int kind;

    public CursorTask(Object listener, Cursor cursor, int position, int kind) {
        this.listener = listener;
        this.cursor = cursor;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        Fragment fragment;
        // The listener's type must match the kind, or the cast throws.
        switch (kind) {
            case 1:
                fragment = ((app.album.AlbumItemClickListener) listener).fragment;
                break;
            case 2:
                fragment = ((app.album3.ItemClickListener) listener).fragment;
                break;
            default:
                fragment = (Fragment) listener;
        }
        Context context = fragment.getActivity();
        // This covers the case where the fragment lost its activity or the cursor closed between
        // posting and running. Nothing plays then.
        if (context == null || cursor.isClosed()) {
            return;
        }
        // Every row's id is passed, and position picks the row to start from.
        MediaStoreUtils.playAll(context, MediaStoreUtils.cursorToIds(cursor), position, false);
    }
}
