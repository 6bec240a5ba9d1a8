/*
 * Holds the views of one media row: thumbnail and its background, title, subtitle, duration and
 * menu icon, each looked up once by id.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mp3.music.download.player.music.search.R;

public final class VideoViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbBackground;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView durationView;
    public final ImageView thumbView;
    public final ImageView menuView;


    public VideoViewHolder(View itemView) {
        super(itemView);
        thumbBackground = (ImageView)itemView.findViewById(R.id.img_thumb_background);
        titleView = (TextView)itemView.findViewById(R.id.txt_title);
        subtitleView = (TextView)itemView.findViewById(R.id.txt_subtitle);
        durationView = (TextView)itemView.findViewById(R.id.txt_dur);
        thumbView = (ImageView)itemView.findViewById(R.id.img_thumb);
        // ItemMenuClickListener passes this view to the song list's ItemMenuCallback. Any id
        // missing from the inflated layout leaves its field null.
        menuView = (ImageView)itemView.findViewById(R.id.img_menu);
    }


}
