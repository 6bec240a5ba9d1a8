/*
 * Binds a list of media items, each read as a PlaybackSnapshot, into directory rows. Each row
 * shows a path, a count with a label, a tinted icon, a "new" badge and a selection background. The
 * item list and selection array are stored exactly as the caller passes them, so the caller must
 * notify the adapter after changing them.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import videos.DirectoryListener;

import app.media.AppUtils;

import app.video.helper.MediaItem;
import app.video.helper.PlaybackSnapshot;

import com.alrivel.colorpick.MenuClickListener;

import mp3.music.download.player.music.search.R;

import java.util.ArrayList;

public final class DirectoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ArrayList<MediaItem> items;
    public final Context context;
    public final SparseBooleanArray selectedItems;
    public DirectoryListener listener;
    /**
     * Tint applied to every row's thumbnail. It is set from a fixed hex string in the constructor,
     * and being public, it can be replaced before rows bind.
     */
    public int highlightColor;

    public DirectoryAdapter(Context context, ArrayList<MediaItem> items, SparseBooleanArray selectedItems) {
        this.highlightColor = Color.parseColor("#ffd387");
        this.context = context;
        this.items = items;
        this.selectedItems = selectedItems;
    }

    @Override
    public final int getItemCount() {
        final ArrayList<MediaItem> list = this.items;
        // A null list counts as zero rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // all rows share a single view type
        this.items.get(position);
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DirViewHolder dirViewHolder = (DirViewHolder)holder;
        ArrayList list = this.items;
        // Binding is skipped for a null or empty list. Any exception, such as an item that isn't a
        // PlaybackSnapshot, is logged, so one bad row doesn't stop the others.
        if (list != null && !list.isEmpty()) {
            try {
                PlaybackSnapshot item = (PlaybackSnapshot) items.get(position);

                dirViewHolder.title.setText(item.mediaPath);
                // The second line is the snapshot's index, a space, then the R.string.videos text;
                // for example, 12 followed by that label.
                dirViewHolder.resolution.setText(item.index  + " " + context.getString(R.string.videos));
                dirViewHolder.thumbnail.setColorFilter(highlightColor);

                boolean isNew = item.enabled;

                // INVISIBLE keeps the badge's space in the layout whether or not the row is new.
                if (isNew) {
                    dirViewHolder.newBadge.setVisibility(View.VISIBLE);
                } else {
                    dirViewHolder.newBadge.setVisibility(View.INVISIBLE);
                }

                // Selection is looked up by adapter position. Unselected rows get color 0, which
                // is fully transparent.
                if (selectedItems != null) {
                    dirViewHolder.itemView.setBackgroundColor(
                            selectedItems.get(position) ? AppUtils.SHADOW_COLOR : 0);
                }

                // A new listener is created on each bind, so it carries the holder now showing
                // this position.
                dirViewHolder.menu.setOnClickListener(new MenuClickListener(3, this, dirViewHolder));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DirViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_dir, parent, false));
    }
}
