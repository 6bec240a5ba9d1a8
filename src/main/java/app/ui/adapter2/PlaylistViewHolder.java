/*
 * Caches the four child views of an inflated playlist row so that binding does not search the
 * layout again: the title, the track count, the menu button and the cover image.
 */
package app.ui.adapter2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mp3.music.download.player.music.search.R;

public final class PlaylistViewHolder extends RecyclerView.ViewHolder {
	
	public final TextView titleView;
	public final TextView trackNoView;
	public final ImageView menuView;
	public final ImageView coverView;

	public PlaylistViewHolder(View view) {
		super(view);
		this.titleView = (TextView)view.findViewById(R.id.txt_playlist);
		this.trackNoView = (TextView)view.findViewById(R.id.txt_trackno);
		this.menuView = (ImageView)view.findViewById(R.id.img_menu);
		this.coverView = (ImageView)view.findViewById(R.id.img_cover);
	}
}
