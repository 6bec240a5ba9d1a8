package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mp3.music.download.player.music.search.R;

/**
 * Row of the duplicate finder: title, path (to tell the copies apart), cover and the menu button.
 */
public final class DuplicateViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView thumbView;
    public final ImageView menuView;

    /**
     * The views are looked up once per inflated row, so binding a recycled row needs no further
     * lookups.
     */
    public DuplicateViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        subtitleView = (TextView) view.findViewById(R.id.txt_subtitle);
        thumbView = (ImageView) view.findViewById(R.id.img_thumb);
        menuView = (ImageView) view.findViewById(R.id.img_menu);
    }
}
