/*
 * Turns raw touches on a DragSortListView into one reorder callback: ACTION_DOWN records the row
 * under the finger when the press is on its handle, ACTION_MOVE turns that into a drag and dims
 * the row once vertical movement passes the system touch slop, and ACTION_UP resolves the drop row
 * and calls the list's dropListener. dragFrom, dragging and draggedView carry one gesture across
 * calls, and reset clears them on up and cancel.
 */
package app.drag;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

import mp3.music.download.player.music.search.drag.DragSortListView;

/**
 * Touch listener of a DragSortListView: a press on a row's drag handle (dragHandleId; 0 means the
 * whole row) arms a drag, moving past the touch slop starts it (dragInitMode 1, on drag), and
 * lifting the finger drops the row on the row under it.
 */
public final class DragController implements View.OnTouchListener {
    public final DragSortListView listView;
    public int dragHandleId;
    public int dragInitMode;
    public int removeMode;
    public int clickRemoveId;
    public int flingHandleId;
    public boolean removeEnabled;
    public boolean sortEnabled;
    /** Position of the pressed row, or -1. */
    public int dragFrom = -1;
    public boolean dragging;
    public float downY;
    public View draggedView;

    public DragController(DragSortListView listView, int dragHandleId, int dragInitMode, int removeMode,
                          int clickRemoveId, int flingHandleId) {
        this.listView = listView;
        this.dragHandleId = dragHandleId;
        this.dragInitMode = dragInitMode;
        this.removeMode = removeMode;
        this.clickRemoveId = clickRemoveId;
        this.flingHandleId = flingHandleId;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // sortEnabled starts false, so the owner has to set it before any drag works.
        if (!listView.dragEnabled || !sortEnabled) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Cleared on every press so a gesture never inherits the previous one.
                dragFrom = -1;
                dragging = false;
                int position = listView.pointToPosition(x, y);
                if (position != AdapterView.INVALID_POSITION && onHandle(position, x, y)) {
                    dragFrom = position;
                    downY = event.getY();
                }
                // The press is never consumed, so the list still scrolls and clicks as usual.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragFrom < 0) {
                    return false;
                }
                if (!dragging && Math.abs(event.getY() - downY) > ViewConfiguration.get(listView.getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    // Child index is adapter position minus the first visible position.
                    draggedView = listView.getChildAt(dragFrom - listView.getFirstVisiblePosition());
                    if (draggedView != null) {
                        draggedView.setAlpha(0.5f);
                    }
                }
                // Moves are consumed only once a drag has started, so small moves still scroll the
                // list.
                return dragging;
            }
            case MotionEvent.ACTION_UP: {
                boolean wasDragging = dragging;
                int from = dragFrom;
                // Resetting first restores the row's alpha before the listener reorders the data.
                reset();
                if (!wasDragging) {
                    return false;
                }
                int to = listView.pointToPosition(x, y);
                if (to == AdapterView.INVALID_POSITION) {
                    // Dropped above the first or below the last row.
                    to = y < 0 ? 0 : listView.getCount() - 1;
                }
                // Dropping on the pressed row does nothing; e.g. pressing row 2 and lifting below
                // the last of six rows gives drop(2, 5).
                if (to != from && listView.dropListener != null) {
                    listView.dropListener.drop(from, to);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                reset();
                return false;
        }
        return false;
    }

    private void reset() {
        if (draggedView != null) {
            draggedView.setAlpha(1f);
            draggedView = null;
        }
        dragFrom = -1;
        dragging = false;
    }

    /** Whether (x, y) lies on the drag handle of the row at position. */
    private boolean onHandle(int position, int x, int y) {
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        if (dragHandleId == 0) {
            return true;
        }
        View handle = row.findViewById(dragHandleId);
        if (handle == null) {
            return false;
        }
        // handle.getLeft and getTop are relative to the handle's parent; adding the row's position
        // puts them in the list's coordinates.
        int left = row.getLeft() + handle.getLeft();
        int top = row.getTop() + handle.getTop();
        return x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
    }
}
