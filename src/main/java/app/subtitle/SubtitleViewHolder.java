/*
 * Holds one result row's two text views, found once in the row_subtle layout: the title, showing
 * the subtitle file name, and the second line, showing its language.
 */
package app.subtitle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mp3.music.download.player.music.search.R;

public final class SubtitleViewHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;
    public final TextView subtitleView;

    public SubtitleViewHolder(View itemView) {
        super(itemView);

        ImageView logo = itemView.findViewById(R.id.imageView);
        titleView = itemView.findViewById(R.id.txt_title);
        subtitleView = itemView.findViewById(R.id.txt_subtitle);
    }

}
