/*
 * Turns a click on a RecyclerView child into an item click. It finds the child's ViewHolder
 * through the helper's recyclerView and passes the binding adapter position and the view to the
 * listener, but only if a listener is set.
 */
package app.ads;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Forwards child-view clicks to the item click listener with the adapter position.
 */
public final class ItemClickForwarder implements View.OnClickListener {

    public final RecyclerHelper support;

    public ItemClickForwarder(RecyclerHelper support){
        this.support = support;
    }

    @Override public final void onClick(View v) {
        if (support.itemClickListener != null) {
            RecyclerView.ViewHolder holder = support.recyclerView.getChildViewHolder(v);
            support.itemClickListener.onItemClick(holder.getBindingAdapterPosition(), v);
        }
    }
}
