/*
 * Binds a caller-owned list of VideoItem objects into rows showing a title, a duration, a cover
 * image loaded through Universal Image Loader, a "new" badge and a selection background. getItem
 * gives typed access to the same list and returns null instead of throwing. The list and selection
 * array are stored exactly as passed, so the caller's changes appear after the adapter is
 * notified. Each row's menu button gets a MenuClickListener built with this adapter and the
 * holder.
 */
package app.ui.list;

import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.media.AppUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import videos.AdapterListener;

import com.alrivel.colorpick.MenuClickListener;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.vid.VideoItem;

import java.util.ArrayList;

public final class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ArrayList items;
    public AdapterListener listener;
    public final SparseBooleanArray selectedItems;

    public VideoAdapter(ArrayList dataList, SparseBooleanArray checkedStates) {
        Color.parseColor("#ffd387");
        this.items = dataList;
        this.selectedItems = checkedStates;
    }

    /**
     * Returns null when the list is null, the index is out of range, or the element isn't a
     * VideoItem, because every exception from the lookup is caught and logged.
     */
    public final VideoItem getItem(int index) {
        ArrayList list = this.items;
        if (list == null) {
            return null;
        } else {
            try {
                return (VideoItem)list.get(index);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public final int getItemCount() {
        // A null list counts as zero rows.
        ArrayList list = this.items;

        int count;
        if (list == null) {
            count = 0;
        } else {
            count = list.size();
        }

        return count;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder videoViewHolder = (VideoViewHolder)holder;
        ArrayList list = this.items;
        if (list != null) {
            // Nothing is bound for a null or empty list. An exception while binding is logged, and
            // the rest of that row's binding is skipped.
            if (!list.isEmpty()) {
                try {
                    VideoItem v = (VideoItem)list.get(position);
                    String title = v.title;
                    String duration = v.duration;
                    String thumbnail = v.thumbnailUrl;

                    int backgroundColor = 0;
                    try {
                        // items added within the last three days get the "new" badge
                        long timestamp = Long.parseLong(v.uploadTimestamp);
                        // The comparison treats uploadTimestamp as seconds, since the current time
                        // is divided by 1000. With now at 1,000,000 s, the threshold is 740,800,
                        // so a timestamp of 800,000 shows the badge and 700,000 hides it.
                        long threshold = System.currentTimeMillis() / 1000L - 259200L;
                        if (timestamp > threshold) {
                            videoViewHolder.newBadge.setVisibility(View.VISIBLE);
                        } else {
                            videoViewHolder.newBadge.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        // A null or non-numeric timestamp makes parseLong throw. That is logged
                        // here, the badge's visibility is left untouched, and the rest of the row
                        // still binds.
                        e.printStackTrace();
                    }

                    videoViewHolder.fileName.setText(title);
                    videoViewHolder.duration.setText(duration);
                    // When a selection array exists, the background is reset on every bind: it is
                    // 0, fully transparent, unless the position is marked selected.
                    if (this.selectedItems != null) {
                        View itemView = videoViewHolder.itemView;

                        if (this.selectedItems.get(position)) {
                            backgroundColor = AppUtils.SHADOW_COLOR;
                        }

                        itemView.setBackgroundColor(backgroundColor);
                    }

                    // The cover is loaded through Universal Image Loader into an ImageViewAware
                    // wrapper, with null display options and a null listener.
                    ImageLoader.getInstance().displayImage(thumbnail, new ImageViewAware(videoViewHolder.cover), null, null);
                    videoViewHolder.menu.setOnClickListener(new MenuClickListener(2, this, videoViewHolder));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video, parent, false));
    }
}
