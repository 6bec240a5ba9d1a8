package app.ads;

import android.view.View;

/**
 * The return value is used as onLongClick's result.
 */
public interface OnItemLongClickListener {
    /**
     * Called when a view in the view hierarchy is long-clicked.
     *
     * @param position The position of the view in the adapter.
     * @param v The view that was clicked.
     * @return true if the callback consumed the long click, false otherwise.
     */
    boolean onItemLongClick(int position, View v);
}
