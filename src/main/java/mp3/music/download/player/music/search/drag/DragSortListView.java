package mp3.music.download.player.music.search.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import app.drag.DragController;

/**
 * A list whose rows can be dragged to a new place (by their drag handle, see DragController);
 * dropListener hears where a row was dropped.
 */
public class DragSortListView extends ListView {

    /** Told the old and the new position of a dropped row. */
    public interface DropListener {
        void drop(int from, int to);
    }

    public DropListener dropListener;
    public DragController dragController;
    public boolean dragEnabled;

    /**
     * Both constructors only chain to ListView; the drag fields keep their defaults (null, false)
     * until assigned.
     */
    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
