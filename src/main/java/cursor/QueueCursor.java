/*
 * Presents the playback service's queue as a cursor in queue order, with row values taken from a
 * MediaStore cursor over the queued tracks. loadQueue fetches the queue ids, queries their rows
 * and records the rows' ids in cursorIds. onMove then maps each queue position to a media row by
 * binary search. Tracks missing from the store are removed from the service's queue while loading.
 * moveItem and removeItem change the service queue and re-point the media cursor, requery rebuilds
 * everything, and the value getters read from whichever row onMove last selected.
 */
package cursor;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.os.Build;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import app.media.MediaStoreUtils;
import app.playback.service.PlaybackService;

import java.util.Arrays;

/**
 * Cursor that follows the playback service's queue order. Row data is read from a MediaStore
 * cursor sorted by _ID.
 */
public class QueueCursor extends AbstractCursor {

    private final Context context;
    private final PlaybackService service;
    private final String[] projection;
    private Cursor mediaCursor;
    /**
     * Held in play order, while cursorIds is in ascending id order; onMove translates between the
     * two.
     */
    private long[] queue;
    private int count;
    private long[] cursorIds;
    private int position;

    public QueueCursor(final Context context, final PlaybackService service,
                            final String[] projection) {
        this.context = context;
        this.projection = projection;
        this.service = service;
        loadQueue();
    }

    /**
     * Rebuilds everything from the service. If the queue cannot be fetched, it is treated as
     * empty.
     */
    private void loadQueue() {
        // Cleared first so that every early return below leaves no cursor from an earlier load.
        mediaCursor = null;
        try {
            queue = service.getQueue();
        } catch (final Exception ignored) {
            queue = new long[0];
        }
        count = queue.length;
        if (count == 0)
            return;
        // For example, the queue {5, 9, 2} gives "_id IN (5,9,2)".
        final StringBuilder where = new StringBuilder();
        where.append(BaseColumns._ID).append(" IN (");
        for (int i = 0; i < count; i++) {
            where.append(queue[i]);
            if (i < count - 1) {
                where.append(",");
            }
        }
        where.append(")");
        // Sorting by _ID keeps cursorIds ascending, which Arrays.binarySearch requires.
        mediaCursor = MediaStoreUtils.query(context,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where.toString(), null, BaseColumns._ID);

        // With no cursor no row can be read, so the cursor reports itself empty.
        if (mediaCursor == null) {
            count = 0;
            return;
        }
        // This can be fewer rows than queue entries when tracks no longer exist in the store.
        final int listSize = mediaCursor.getCount();
        cursorIds = new long[listSize];
        mediaCursor.moveToFirst();
        final int colidx = mediaCursor.getColumnIndexOrThrow(BaseColumns._ID);
        // Copies each row's id in cursor order, so cursorIds comes out ascending.
        for (int i = 0; i < listSize; i++) {
            cursorIds[i] = mediaCursor.getLong(colidx);
            mediaCursor.moveToNext();
        }
        mediaCursor.moveToFirst();
        // Set to -1 so that the first move to position 0 is not taken as "same position".
        position = -1;

        // At this point we can verify the 'now playing' list we got
        // earlier to make sure that all the items in there still exist
        // in the database, and remove those that aren't. This way we
        // don't get any blank items in the list.
        try {
            int removed = 0;
            // For example, with queue {5, 9, 2} and only 2 and 5 in the store, cursorIds is {2,
            // 5}; searching for 9 gives a negative index, so removeTrack(9) is called and removed
            // adds up the service's returned counts.
            for (int i = queue.length - 1; i >= 0; i--) {
                final long trackid = queue[i];
                final int crsridx = Arrays.binarySearch(cursorIds, trackid);
                if (crsridx < 0) {
                    removed += service.removeTrack(trackid);
                }
            }
            // The queue is fetched again after removals so that count matches the tracks that are
            // left.
            if (removed > 0) {
                queue = service.getQueue();
                count = queue.length;
                if (count == 0) {
                    // With cursorIds null, onMove returns false for every position.
                    cursorIds = null;
                }
            }

        } catch (final RemoteException ex) {
            // An empty queue makes onMove fail for every position, because no newPosition can be
            // below a length of 0.
            queue = new long[0];
        }
    }

    @Override
    public void deactivate() {
        // Closes the media cursor when one was loaded; later getter calls read from that closed
        // cursor.
        if (mediaCursor != null)
            mediaCursor.close();
    }

    @Override
    public String[] getColumnNames() {
        // The same projection was used for the query, so column indexes passed to the getters line
        // up with mediaCursor's columns.
        return projection;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public double getDouble(final int column) {
        return mediaCursor.getDouble(column);
    }

    @Override
    public float getFloat(final int column) {
        return mediaCursor.getFloat(column);
    }

    @Override
    public int getInt(final int column) {
        try {
            return mediaCursor.getInt(column);
        } catch (final Exception ignored) {
            // A failed read signals a change and returns 0 instead of throwing; getLong and
            // getString do the same.
            onChange(true);
            return 0;
        }

    }

    @Override
    public long getLong(final int column) {
        try {
            return mediaCursor.getLong(column);
        } catch (final Exception ignored) {
            onChange(true);
            return 0;
        }
    }

    @Override
    public short getShort(final int column) {
        return mediaCursor.getShort(column);
    }

    @Override
    public String getString(final int column) {
        try {
            return mediaCursor.getString(column);
        } catch (final Exception ignored) {
            onChange(true);
            return "";
        }
    }

    @Override
    public int getType(int column) {
        // Before Honeycomb, every column is reported as a string.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return FIELD_TYPE_STRING;
        } else {
            return mediaCursor.getType(column);
        }
    }

    @Override
    public boolean isNull(final int column) {
        return mediaCursor.isNull(column);
    }

    /**
     * from and to are queue positions. After the service reorders, the media cursor is realigned
     * to the current position.
     */
    public void moveItem(final int from, final int to) {
        try {
            // The local queue is fetched again so that queue positions match the service's new
            // order.
            service.moveQueueItem(from, to);
            queue = service.getQueue();
            // Passing -1 as the old position forces realignment, unless position is itself still
            // -1, in which case onMove returns at once without moving.
            onMove(-1, position);
        } catch (final RemoteException ignored) {
        }
    }

    @Override
    public boolean onMove(final int oldPosition, final int newPosition) {
        if (oldPosition == newPosition)
            return true;

        // Fails when no ids were loaded or the position lies past the queue.
        if (queue == null || cursorIds == null || newPosition >= queue.length)
            return false;

        final long id = queue[newPosition];
        // Maps the queue position to its row in the id-sorted cursor. A missing id gives a
        // negative index, which leaves the media cursor off any row.
        final int crsridx = Arrays.binarySearch(cursorIds, id);
        // A negative index moves the media cursor before its first row.
        mediaCursor.moveToPosition(crsridx);

        // Stores the queue position, not the media row.
        position = newPosition;

        return true;
    }

    public boolean removeItem(final int which) {
        try {
            // The range which..which removes exactly one track.
            final int numremoved = service.removeTracks(which, which);
            if (numremoved == 0)
                return false;
            // Only count shrinks; the queue array keeps its length.
            count--;
            // Shifts the local copy left. With which=1, {a,b,c} becomes {a,c,c}, and count 2 hides
            // the last slot.
            for (int i = which; i < count; i++) {
                queue[i] = queue[i + 1];
            }
            // Realigns at the same position, which now holds the track that followed the removed
            // one.
            onMove(-1, position);
        } catch (final RemoteException ignored) {
        }
        // Also returns true when the remote call fails.
        return true;
    }

    @Override
    public boolean requery() {
        // Always reports success, whatever loadQueue ended with.
        loadQueue();
        return true;
    }

}
