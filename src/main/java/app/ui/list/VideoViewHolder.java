/*
 * Caches the title, duration, cover, menu and badge views of a video row. They are looked up once
 * by id from the inflated row, so VideoAdapter can fill them on every bind without searching the
 * layout again.
 */
package app.ui.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mp3.music.download.player.music.search.R;

public final class VideoViewHolder extends RecyclerView.ViewHolder {
    public final TextView duration;
    public final TextView fileName;
    public final ImageView menu;
    public final ImageView cover;
    public final ImageView newBadge;

    public VideoViewHolder(View view) {
        super(view);
        this.fileName = (TextView)this.itemView.findViewById(R.id.file_name);
        this.duration = (TextView)this.itemView.findViewById(R.id.duration);
        this.cover = (ImageView)this.itemView.findViewById(R.id.img_cover);
        this.menu = (ImageView)this.itemView.findViewById(R.id.img_menu);
        this.newBadge = (ImageView)this.itemView.findViewById(R.id.img_new);
    }
}
