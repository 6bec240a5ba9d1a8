/*
 * Caches the four child views of an artist row: name, track-and-album count, cover and menu
 * button. The views are found once here and cast to their widget types, so a layout whose ids
 * point at other widget types fails when the holder is created.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mp3.music.download.player.music.search.R;

public final class ArtistViewHolder extends RecyclerView.ViewHolder {
    public final TextView artistView;
    public final ImageView coverView;
    public final ImageView menuView;
    public final TextView trackCountView;

    public ArtistViewHolder(View view) {
        super(view);
        View viewById = view.findViewById(R.id.txt_artist);
        this.artistView = (TextView) viewById;
        View viewById2 = view.findViewById(R.id.txt_no_track);
        this.trackCountView = (TextView) viewById2;
        View viewById3 = view.findViewById(R.id.img_cover);
        this.coverView = (ImageView) viewById3;
        View viewById4 = view.findViewById(R.id.img_menu);
        this.menuView = (ImageView) viewById4;
    }
}
