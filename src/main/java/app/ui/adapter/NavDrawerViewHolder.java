/*
 * Caches a drawer row's title and icon views. The title id comes from the androidx.media R class
 * and the icon id from the app's own R class.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media.R;
import androidx.recyclerview.widget.RecyclerView;

public final class NavDrawerViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final ImageView iconView;

    public NavDrawerViewHolder(View view) {
        super(view);
        View viewById = view.findViewById(R.id.title);
        this.titleView = (TextView) viewById;
        View viewById2 = view.findViewById(mp3.music.download.player.music.search.R.id.img);
        this.iconView = (ImageView) viewById2;
    }
}
