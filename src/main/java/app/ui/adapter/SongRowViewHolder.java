/*
 * Plain holder for one song row's views, filled by SongCursorAdapter.newView and fetched from the
 * view tag in bindView.
 */
package app.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import mp3.music.download.player.music.search.widgets.randomVisual;

public final class SongRowViewHolder {
    public ImageView menuView;
    public randomVisual playIndicator;
    public TextView durationView;
    public TextView subtitleView;
    public ImageView thumbBackgroundView;
    public TextView titleView;
    public ImageView thumbView;
};
