/*
 * Holds the views of one directory row. They are looked up by id once, when the holder is created,
 * so each later bind into a recycled holder reuses them without searching the layout again.
 */
package app.ui.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mp3.music.download.player.music.search.R;

public final class DirViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView resolution;
    public final ImageView thumbnail;
    public final ImageView menu;

    public final ImageView newBadge;

    public DirViewHolder (View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.ml_item_title);
        resolution = itemView.findViewById(R.id.ml_item_resolution);
        thumbnail = itemView.findViewById(R.id.ml_item_thumbnail);
        menu = itemView.findViewById(R.id.img_menu);
        newBadge = itemView.findViewById(R.id.img_new);
    }
}
