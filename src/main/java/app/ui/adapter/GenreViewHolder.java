/*
 * Caches the five child views of a genre row: genre name, song count, genre id text, cover and
 * menu button. They are found and cast once when the holder is created. GenreAdapter then sets
 * their text, tint, listener and visibility on each bind, including hiding the count and menu for
 * genres without songs.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mp3.music.download.player.music.search.R;

public final class GenreViewHolder extends RecyclerView.ViewHolder {
    public final ImageView coverView;
    public final TextView genreIdView;
    public final TextView genreView;
    public final ImageView menuView;
    public final TextView trackNoView;

    public GenreViewHolder(View view) {
        super(view);
        View viewById = view.findViewById(R.id.txt_genre);
        this.genreView = (TextView) viewById;
        View viewById2 = view.findViewById(R.id.txt_trackno);
        this.trackNoView = (TextView) viewById2;
        View viewById3 = view.findViewById(R.id.txt_genre_id);
        this.genreIdView = (TextView) viewById3;
        View viewById4 = view.findViewById(R.id.img_cover);
        this.coverView = (ImageView) viewById4;
        View viewById5 = view.findViewById(R.id.img_menu);
        this.menuView = (ImageView) viewById5;
    }
}
