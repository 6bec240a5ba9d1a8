/*
 * Adds item click and long-click support to a RecyclerView. The constructor creates one click
 * forwarder and one long-click forwarder shared by all children. It stores itself as the view's
 * tag under R.id.item_click_support and registers a ChildAttachListener that installs the
 * forwarders.
 */
package app.ads;

import androidx.recyclerview.widget.RecyclerView;

import mp3.music.download.player.music.search.R;

public final class RecyclerHelper {

     public final RecyclerView recyclerView;

     public final ItemClickForwarder clickForwarder;
    public final ItemLongClickForwarder longClickForwarder;

     public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

     public RecyclerHelper(RecyclerView view) {
        recyclerView = view;
        clickForwarder = new ItemClickForwarder(this);
        longClickForwarder = new ItemLongClickForwarder(this);
        ChildAttachListener childAttachListener = new ChildAttachListener(this);
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
    }

    /**
     * Reuses the helper stored in the tag, so repeated calls on one RecyclerView do not register a
     * second attach listener. Callers set the listener fields on the returned helper.
     */
    public static RecyclerHelper obtain(RecyclerView view) {
        RecyclerHelper  support = (RecyclerHelper ) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new RecyclerHelper (view);
        }
        return support;
    }
}
