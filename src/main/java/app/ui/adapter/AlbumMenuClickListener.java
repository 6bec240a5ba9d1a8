/*
 * Opens the album context popup for an artist or album row in the search results. The menu's
 * choices go to a TrackMenuClickListener, which reads this listener's adapter, mode and position.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.PopupMenu;

import mp3.music.download.player.music.search.R;

public final class AlbumMenuClickListener implements View.OnClickListener {
    public final SearchResultAdapter adapter;
    public final boolean albumMode;
    public final int position;

    public AlbumMenuClickListener(SearchResultAdapter adapter, boolean albumMode, int position) {
        this.adapter = adapter;
        this.albumMode = albumMode;
        this.position = position;
    }

    public void onClick(View view) {
        PopupMenu menu = new PopupMenu(adapter.activity, view);
        menu.inflate(R.menu.menu_context_music_album);
        // Any action other than 0 makes TrackMenuClickListener cast its listener back to this
        // class.
        menu.setOnMenuItemClickListener(new TrackMenuClickListener(1, this));
        menu.show();
    }
}
