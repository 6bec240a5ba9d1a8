/*
 * Caches the five child views of a playlist row: background and foreground thumbnails, title,
 * subtitle and menu button. Each view is found and cast once when the holder is built, so binding
 * code can set content on it directly. The holder sets no content itself.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mp3.music.download.player.music.search.R;

public final class PlaylistViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbBackgroundView;
    public final ImageView thumbView;
    public final ImageView menuView;
    public final TextView subtitleView;
    public final TextView titleView;

    public PlaylistViewHolder(View view) {
        super(view);
        View viewById = view.findViewById(R.id.img_thumb_background);
        this.thumbBackgroundView = (ImageView) viewById;
        View viewById2 = view.findViewById(R.id.txt_title);
        this.titleView = (TextView) viewById2;
        View viewById3 = view.findViewById(R.id.txt_subtitle);
        this.subtitleView = (TextView) viewById3;
        View viewById4 = view.findViewById(R.id.img_thumb);
        this.thumbView = (ImageView) viewById4;
        View viewById5 = view.findViewById(R.id.img_menu);
        this.menuView = (ImageView) viewById5;
    }
}
