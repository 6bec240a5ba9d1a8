/*
 * Lists the app's tabs so the user can reorder them by dragging. order holds label indexes in
 * display order, and each row shows labels[order[position]]. A touch on a row's handle starts a
 * drag, and onItemMove rotates order to match what the list shows. The array is changed in place,
 * so whoever passed it in holds the same, updated array.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.playback.InfoDialogFragment;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.drag_recycler.ItemTouchHelperAdapter;

public final class TabOrderAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {

    /**
     * Holds eight labels indexed by the values in order, so each value in order must be 0 to 7.
     */
    public final String[] labels;
    /**
     * Maps display position to label index, and is changed in place as rows move.
     */
    public final int[] order;
    /**
     * Its touchHelper is what DragTouchListener uses to start drags.
     */
    public final InfoDialogFragment dragHelper;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tab_ordr, parent, false);
            return new TabViewHolder(view);
        }

    public TabOrderAdapter(FragmentActivity activity, int[] order, InfoDialogFragment dragHelper) {
        this.order = order;
        this.dragHelper = dragHelper;
        labels = new String[]{
                activity.getResources().getString(R.string.album),
                activity.getResources().getString(R.string.artist),
                activity.getResources().getString(R.string.songs),
                activity.getResources().getString(R.string.directory),
                activity.getResources().getString(R.string.videos),
                activity.getResources().getString(R.string.recently_added),
                activity.getResources().getString(R.string.genres),
                activity.getResources().getString(R.string.mini_tracks),
        };

    }

        /**
         * Moves one entry from start to end by swapping neighbours step by step, which shifts the
         * entries in between by one. Example: order {0,1,2,3}, moving 0 to 2, swaps at 0 then 1 to
         * give {1,2,0,3}. Moving 2 back to 0 swaps down and restores {0,1,2,3}. Equal start and
         * end change nothing.
         */
        public void onItemMove(int start, int end) {
            int[] order = this.order;
            int idx;
            if (start < end) {
                    idx = start;

                    while(true) {
                        if (idx >= end) {
                            break;
                        }

                        int temp = order[idx];
                        int next = idx + 1;
                        order[idx] = order[next];
                        order[next] = temp;
                        ++idx;
                    }
                } else {
                    idx = start;

                    while(true) {
                        if (idx <= end) {
                            break;
                        }

                        int temp = order[idx];
                        int prev = idx - 1;
                        order[idx] = order[prev];
                        order[prev] = temp;
                        --idx;
                    }
                }

                // The array is updated before notifying, so any rebind reads the new order.
                notifyItemMoved(start, end);
            }

    public void onItemDismiss(int position) {
        // Tabs cannot be removed: a swiped row is bound again in place.
        notifyItemChanged(position);

    }

        public int getItemCount() {
            try {
                // A null order makes length throw, and that is caught here so the list shows no
                // rows.
                return order.length;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }

        }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            TabViewHolder viewHolder = (TabViewHolder) holder;

            // The title is the label indexed by the stored value, not by the position.
            viewHolder.titleView.setText(labels[order[position]]);

            // The thumbnail is the drag handle, and a new listener is attached on every bind.
            viewHolder.thumbView.setOnTouchListener(new DragTouchListener(TabOrderAdapter.this, viewHolder));
        }
    }
