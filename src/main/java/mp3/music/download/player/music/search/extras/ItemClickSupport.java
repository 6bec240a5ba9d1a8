/*
 * Adds item click and long-click callbacks to a RecyclerView without changing its adapter. One
 * instance is kept per RecyclerView in a view tag. Each child view attached to the window gets the
 * shared view listeners, which look up the child's holder and report its adapter position to
 * whichever item listener is set.
 */
package mp3.music.download.player.music.search.extras;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import mp3.music.download.player.music.search.R;

public class ItemClickSupport {

    private final RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // The listener is checked again at click time, because the item listener can be
            // cleared after the view listener was installed.
            if (itemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while adapter
                // updates are pending, so listeners should be ready for that value.
                itemClickListener.onItemClicked(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };
    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public final boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // The listener's return value decides whether the long press is consumed.
                // Returning false lets a normal click follow.
                return itemLongClickListener.onItemLongClicked(recyclerView, holder.getAdapterPosition(), v);
            }
            return false;
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener attachStateListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public final void onChildViewAttachedToWindow(View view) {
                    // Listeners are installed only when a child attaches, so set the item
                    // listeners before rows appear. Rows already on screen get them on their next
                    // attach.
                    if (itemClickListener != null) {
                        view.setOnClickListener(clickListener);
                    }
                    if (itemLongClickListener != null) {
                        view.setOnLongClickListener(longClickListener);
                    }
                }

                @Override
                public final void onChildViewDetachedFromWindow(View view) {
                }
            };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachStateListener);
    }

    /**
     * Returns the instance stored in the tag when there is one, so repeated calls share a single
     * instance and never register the attach listener twice.
     */
    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport itemClickSupport = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (itemClickSupport == null) {
            itemClickSupport = new ItemClickSupport(view);
        }
        return itemClickSupport;
    }

    /**
     * Returns the detached instance, or null if none was attached.
     */
    public static ItemClickSupport removeFrom(RecyclerView view) {
        ItemClickSupport itemClickSupport = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (itemClickSupport != null) {
            view.removeOnChildAttachStateChangeListener(itemClickSupport.attachStateListener);
            view.setTag(R.id.item_click_support, null);
        }
        return itemClickSupport;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {

        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

}
