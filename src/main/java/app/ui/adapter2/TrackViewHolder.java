/*
 * Holds the six child views of a draggable track row, found once at construction. The drag handle
 * is the view with id icon, and the thumbnail has a separate background view that is tinted on
 * bind.
 */
package app.ui.adapter2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mp3.music.download.player.music.search.R;

public final class TrackViewHolder extends RecyclerView.ViewHolder {
	
	public final TextView titleView;
	public final TextView subtitleView;
	public final ImageView menuView;
	public final ImageView dragHandleView;
	public final ImageView thumbView;
	public final ImageView thumbBgView;

	public TrackViewHolder(View view) {
		super(view);
		titleView = view.findViewById(R.id.txt_title);
		subtitleView = view.findViewById(R.id.txt_subtitle);
		menuView = view.findViewById(R.id.img_menu);
		dragHandleView = view.findViewById(R.id.icon);
		thumbView = view.findViewById(R.id.img_thumb);
		thumbBgView = view.findViewById(R.id.img_thumb_bg);
	}
}
