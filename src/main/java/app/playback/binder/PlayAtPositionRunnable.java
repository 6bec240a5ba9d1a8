/*
 * Opens the audio editor for the track at a given row of the list shown by the owner's fragment,
 * reading the track's _id from the adapter's cursor.
 */
package app.playback.binder;

import android.database.Cursor;

import app.media.MediaStoreUtils;
import app.ui.adapter.TrackCursorAdapter;

public final class PlayAtPositionRunnable implements Runnable {
    public final AlbumItemClickListener owner;
    public final int position;

    public PlayAtPositionRunnable(AlbumItemClickListener owner, int position){
        super();
        this.owner = owner;
        this.position = position;
    }
    @Override
    public final void run() {
        AlbumItemClickListener owner = this.owner;
        TrackCursorAdapter adapter = (TrackCursorAdapter) owner.fragment.recyclerView.getAdapter();
        Cursor cursor;
        // A missing or empty cursor ends the run with nothing opened.
        if ((cursor = adapter.cursor) == null || cursor.getCount() < 1) {
            return;
        }
        // A failure while moving the cursor is logged, and the editor is not opened.
        try {
            cursor.moveToPosition(this.position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        MediaStoreUtils.openAudioEditor(owner.fragment.getActivity(), id);
    }
}
