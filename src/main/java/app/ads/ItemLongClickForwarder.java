package app.ads;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Forwards child-view long clicks to the item long click listener with the adapter position.
 */
public final class ItemLongClickForwarder implements View.OnLongClickListener {

    public final RecyclerHelper support;

    public ItemLongClickForwarder(RecyclerHelper support){
        this.support = support;
    }

    @Override public final boolean onLongClick(View v) {
        // The listener is read at click time, so clearing it stops forwarding even though the view
        // keeps this listener.
        if (support.itemLongClickListener != null) {
            RecyclerView.ViewHolder holder = support.recyclerView.getChildViewHolder(v);
            return support.itemLongClickListener.onItemLongClick(holder.getBindingAdapterPosition(), v);
        }
        // Returning false leaves the long click unconsumed when no listener is set.
        return false;
    }

}
