package app.ads;

import android.view.View;

/**
 * Position is the binding adapter position and can be -1.
 */
public interface OnItemClickListener {
    /**
     * Called when a view in the view hierarchy is clicked.
     *
     * @param position The position of the view in the adapter.
     * @param v The view that was clicked.
     */
    void onItemClick(int position, View v);
}
