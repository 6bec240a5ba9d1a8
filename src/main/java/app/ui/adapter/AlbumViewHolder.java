/*
 * Caches the title, artist, cover and menu views of one album card row. The lookups run once when
 * the holder is created, so AlbumAdapter's bind step only sets text, images and listeners on them.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import mp3.music.download.player.music.search.R;

public final class AlbumViewHolder extends RecyclerView.ViewHolder {
    public final TextView albumView;
    public final TextView artistView;
    public final ImageView coverView;
    public final ImageView menuView;

    public AlbumViewHolder(View itemView) {
        super(itemView);
        CardView cardView = this.itemView.findViewById(R.id.cv);
        this.albumView = this.itemView.findViewById(R.id.txt_album);
        this.artistView = this.itemView.findViewById(R.id.txt_artist);
        this.coverView = this.itemView.findViewById(R.id.img_cover);
        this.menuView = this.itemView.findViewById(R.id.img_menu);
    }
}
