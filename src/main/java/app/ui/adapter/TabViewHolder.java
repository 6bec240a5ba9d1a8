/*
 * Holds a tab row's title and drag-handle image. The title id comes from androidx.media's R class
 * and the image id from the app's R class, so the row layout must use those ids.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media.R;
import androidx.recyclerview.widget.RecyclerView;

public final class TabViewHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;
    public final ImageView thumbView;

    public TabViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView)itemView.findViewById(R.id.title);
        thumbView = (ImageView)itemView.findViewById(mp3.music.download.player.music.search.R.id.img);
    }
}
