/*
 * Lets the user reorder a fixed set of eight tab titles by dragging rows in a RecyclerView. The
 * int array passed in maps each row to a title index, so row i shows titles[order[i]]. Pressing a
 * row's image asks the drag listener to start a drag, and each move the drag helper reports is
 * applied to that same array in place. getValues hands the array back so the caller can read the
 * new order.
 */
package mp3.music.download.player.music.search.adapter;

import android.content.Context;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.drag_recycler.ItemTouchHelperAdapter;
import mp3.music.download.player.music.search.drag_recycler.OnStartDragListener;

public class Ad_tab_ordr extends RecyclerView.Adapter<Ad_tab_ordr.ViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Titles sit at fixed indices 0 to 7, so every value in order must be in that range or binding
     * throws ArrayIndexOutOfBoundsException.
     */
    final String[] titles;
    /**
     * Holds the caller's array reference, so moves made here change the caller's array too.
     */
    private int[] order;
    private final OnStartDragListener dragListener;

    public Ad_tab_ordr(Context con, int[] array, OnStartDragListener listener) {
        order = array;
        dragListener = listener;


        titles = new String[]{con.getResources().getString(R.string.album),
                con.getResources().getString(R.string.artist),
                con.getResources().getString(R.string.songs),
                con.getResources().getString(R.string.directory),
                con.getResources().getString(R.string.videos),
                con.getResources().getString(R.string.recently_added),
                con.getResources().getString(R.string.genres),
                con.getResources().getString(R.string.mini_tracks),

        };
    }


    @Override
    public int getItemCount() {
        // A null order makes length throw, which is caught, and the list shows zero rows.
        int count = 0;
        try {
            count = order.length;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    public int[] getValues() {
        return order;
    }

    /**
     * Swipe dismissal does nothing, so rows are never removed.
     */
    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {


        // Adjacent swaps carry the moved value step by step while the values between shift one
        // place; moving 0 to 2 in {0,1,2,3} gives {1,0,2,3}, then {1,2,0,3}.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                int tmp = order[i];
                order[i] = order[i + 1];
                order[i + 1] = tmp;
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                int tmp = order[i];
                order[i] = order[i - 1];
                order[i - 1] = tmp;
            }
        }
        // Notifies only after the array is updated, so the animated move matches the data.
        notifyItemMoved(fromPosition, toPosition);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.row_tab_ordr, null);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {

        holder.title.setText(titles[order[i]]);
        holder.img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder);
                }
                // Returning false leaves the touch unconsumed while the drag still starts on
                // ACTION_DOWN.
                return false;
            }
        });

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView title;
        public final ImageView img;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            img = (ImageView) view.findViewById(R.id.img);

        }


    }
}
