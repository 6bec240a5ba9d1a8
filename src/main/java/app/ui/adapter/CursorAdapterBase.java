/*
 * Adapts a Cursor to a RecyclerView: the item count comes from the cursor, stable ids come from
 * its "_id" column, and onBindViewHolder moves the cursor to the row before calling
 * onBindCursorViewHolder. A DataSetObserver registered on the current cursor marks the data valid
 * or invalid and refreshes the whole list. changeCursor and swapCursor move that observer to the
 * new cursor; the first closes the old cursor, the second returns it.
 */
package app.ui.adapter;

import android.database.Cursor;
import android.database.DataSetObserver;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base for RecyclerView lists backed by a Cursor; subclasses bind rows through the three-argument
 * onBindCursorViewHolder with the cursor already at the row.
 */
public abstract class CursorAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Cursor cursor;
    private boolean dataValid;
    /**
     * Index of the "_id" column in the current cursor, or -1 when there is no cursor; getItemId
     * reads it.
     */
    private int rowIdColumn;
    private final DataSetObserver observer;

    public CursorAdapterBase(Cursor paramCursor) {
        cursor = paramCursor;
        boolean bool;
        if (paramCursor != null) {
            bool = true;
        } else {
            bool = false;
        }
        dataValid = bool;
        // The constructor uses getColumnIndex, so a cursor without "_id" gives -1 here, while
        // changeCursor and swapCursor throw for such a cursor.
        if (dataValid) {
            rowIdColumn = cursor.getColumnIndex("_id");
        } else {

            rowIdColumn = -1;
        }
        observer = new ChangeObserver();
        if (cursor != null) {
            cursor.registerDataSetObserver(observer);
        }
    }

    public void changeCursor(Cursor paramCursor) {
        Cursor cursorToClose = null;
        // Passing the cursor already held does nothing, so that cursor is not closed while the
        // adapter still uses it.
        if (paramCursor != cursor) {
            cursorToClose = cursor;
            if ((cursorToClose != null) && (observer != null)) {
                cursorToClose.unregisterDataSetObserver(observer);
            }
            cursor = paramCursor;
            if (cursor != null) {
                if (observer != null) {
                    cursor.registerDataSetObserver(observer);
                }
                rowIdColumn = paramCursor.getColumnIndexOrThrow("_id");
                dataValid = true;

                notifyDataSetChanged();
            } else {
                rowIdColumn = -1;
                dataValid = false;
                notifyDataSetChanged();
            }
        }
        // The old cursor is closed only after the observer has moved and the list has been
        // notified of the new data.
        if (cursorToClose != null) {
            cursorToClose.close();
        }
    }

    /**
     * Like changeCursor, but the old cursor is returned open instead of closed.
     */
    public Cursor swapCursor(Cursor newCursor) {
        // For the same cursor, null comes back, so the caller has nothing to close.
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        if (oldCursor != null) {
            oldCursor.unregisterDataSetObserver(observer);
        }
        cursor = newCursor;
        if (newCursor != null) {
            newCursor.registerDataSetObserver(observer);
            rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
        } else {
            rowIdColumn = -1;
        }
        dataValid = newCursor != null;
        notifyDataSetChanged();
        return oldCursor;
    }

    public abstract void onBindCursorViewHolder(RecyclerView.ViewHolder paramVH, Cursor paramCursor, int paramInt);

    public Cursor getCursor() {
        return cursor;
    }

    public int getItemCount() {

        if ((dataValid) && (cursor != null)) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    public long getItemId(int paramInt) {


        // A missing or invalid cursor, or a row the cursor cannot move to, gives id 0.
        if ((dataValid) && (cursor != null) && (cursor.moveToPosition(paramInt))) {
            return cursor.getLong(rowIdColumn);
        } else {
            return 0;
        }
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder view, int paramInt) {
        // Binding needs valid data and a cursor that can reach the row; otherwise it throws
        // instead of binding stale values.
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(paramInt)) {
            throw new IllegalStateException("couldn't move cursor to position " + paramInt);
        }
        onBindCursorViewHolder(view, cursor, paramInt);
    }

    /**
     * The argument is ignored: stable ids are always on, matching the "_id" values from getItemId.
     */
    public void setHasStableIds(boolean paramBoolean) {
        super.setHasStableIds(true);
    }

    private final class ChangeObserver extends DataSetObserver {

        public final void onChanged() {
            super.onChanged();
            CursorAdapterBase.this.dataValid = true;
            CursorAdapterBase.this.notifyDataSetChanged();
        }

        /**
         * While the data is invalid, getItemCount reports 0 rows until onChanged or a new cursor
         * makes it valid again.
         */
        public final void onInvalidated() {
            super.onInvalidated();
            CursorAdapterBase.this.dataValid = false;
            CursorAdapterBase.this.notifyDataSetChanged();
        }
    }
}
