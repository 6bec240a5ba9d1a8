/*
 * Installs a RecyclerHelper's shared click and long-click forwarders on each child view as the
 * RecyclerView attaches it. A forwarder is only installed if its listener is already set at attach
 * time, so a child attached earlier gets no forwarder until it attaches again.
 */
package app.ads;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sets the click forwarders on each attached child view when the matching listeners are present.
 */
public final class ChildAttachListener implements RecyclerView.OnChildAttachStateChangeListener {

    public final RecyclerHelper support;

    public ChildAttachListener(RecyclerHelper support){
        this.support = support;
    }

    @Override public final void onChildViewAttachedToWindow(View view) {
        if (support.itemClickListener != null) {
            view.setOnClickListener(support.clickForwarder);
        }
        if (support.itemLongClickListener != null) {
            view.setOnLongClickListener(support.longClickForwarder);
        }
    }

    @Override public final void onChildViewDetachedFromWindow(View view) {

    }

}
