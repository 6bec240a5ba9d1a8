/*
 * Feeds a RecyclerView with rows for a list of VideoItem objects and tracks a multi-selection by
 * adapter position. setData replaces the list and clears the selection. toggleSelection flips one
 * position and refreshes that row, and getSelectedItems reports the selected positions.
 * onBindViewHolder fills the title and duration, loads a thumbnail through Universal Image
 * Loader's shared instance, shows a badge on recent items and highlights selected rows. A tap on a
 * row's menu icon is passed to the vidmenuClick listener. Exceptions raised while binding or
 * replacing data are printed and swallowed.
 */
package mp3.music.download.player.music.search.adapter.vid;

import android.content.Context;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.abyutils;
import mp3.music.download.player.music.search.vid.VideoItem;

import com.nostra13.universalimageloader.core.ImageLoader;

public class Videolstadapter extends RecyclerView.Adapter<Videolstadapter.ViewHolder> {

    /**
     * Age window in days for the new badge; 3 days is 259,200 seconds.
     */
    public static final int newTagDays =3;
    private ArrayList<VideoItem> items;
    private vidmenuClick menuClickListener;
    /**
     * Keyed by adapter position and holding only true entries, because toggleSelection deletes a
     * key rather than storing false. Positions are not remapped when the list changes, which is
     * why setData clears it.
     */
    private final SparseBooleanArray selectedItems;
    private int folderColor;

    public Videolstadapter(Context context) {
        this.folderColor = Color.parseColor("#ffd387");
        selectedItems = new SparseBooleanArray();
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public ArrayList<VideoItem> getAllItems() {
        return items;
    }

    /**
     * Returns null, instead of throwing, when there is no list or the position is out of range;
     * the exception is caught and printed.
     */
    public VideoItem getItem(int position) {
        if (items == null)
            return null;
        VideoItem item = null;
        try {
            item = items.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public List<Integer> getSelectedItems() {
        // SparseBooleanArray keeps its keys in ascending order, so toggling 5 and then 2 yields
        // [2, 5].
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A null or empty list binds nothing, leaving the recycled views as they were.
        if (items != null && items.size() > 0)
            try {
                final VideoItem item = items.get(position);
                final String title = item.getTitle();
                final String duration = item.getDuration();
                final String videoUri = item.getvideoUri();

                try {
                    // The date taken is read as epoch seconds. With now at 1,000,000 s the cutoff
                    // is 740,800, so an item taken at 800,000 shows the badge. A null or
                    // unparseable date is caught, and the badge keeps whatever visibility it had
                    // before.
                    if (Long.parseLong(item.getDateTaken()) > ((System.currentTimeMillis() / 1000) - (newTagDays * 24 * 60 * 60))) {
                        holder.newBadge.setVisibility(View.VISIBLE);
                    } else {
                        holder.newBadge.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                holder.fileName.setText(title);
                holder.durationText.setText(duration);

                if (selectedItems != null) {
                    // Unselected rows get 0, which clears a highlight left on a recycled view.
                    holder.itemView.setBackgroundColor(selectedItems.get(position) ? abyutils.colorselected : 0);
                }

                ImageLoader.getInstance().displayImage(videoUri, holder.coverImage);

                // A fresh listener is set on every bind. The position is read at click time
                // through getAdapterPosition, so it reflects moves since binding and can be
                // RecyclerView.NO_POSITION (-1) for a removed row.
                holder.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuClickListener != null)
                            menuClickListener.vidmenuClicked(holder.menuButton, holder.getAdapterPosition());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video, null);
        return new ViewHolder(v);
    }

    /**
     * Stores the caller's list reference. The selection is cleared because its positions referred
     * to the old list.
     */
    public void setData(ArrayList<VideoItem> viditems) {
        try {
            this.items = viditems;
            clearSelections();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFolderColor(int folderColor) {
        if (this.folderColor != folderColor) {
            this.folderColor = folderColor;
        }
    }

    public void setVidmenuClick(vidmenuClick listener) {
        this.menuClickListener = listener;
    }

    /**
     * With position 3 unselected, the first call stores true and a second call deletes it; only
     * that row is rebound.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * Callback receiving the menu icon view and the row's current adapter position.
     */
    public interface vidmenuClick {
        void vidmenuClicked(View view, int position);
    }

    /**
     * Caches the views of one row_video row, looked up once when the holder is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView fileName;
        private final TextView durationText;
        private final ImageView coverImage;
        private final ImageView menuButton;
        private final ImageView newBadge;

        public ViewHolder(View itemView) {
            super(itemView);
            fileName = (TextView) itemView.findViewById(R.id.file_name);
            durationText = (TextView) itemView.findViewById(R.id.duration);
            coverImage = (ImageView) itemView.findViewById(R.id.img_cover);
            menuButton = (ImageView) itemView.findViewById(R.id.img_menu);
            newBadge = (ImageView) itemView.findViewById(R.id.img_new);
        }
    }
}
