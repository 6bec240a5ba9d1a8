package app.ui.adapter;

import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.media.MediaStoreUtils;
import app.ui.adapter2.PlaylistAdapter;
import app.ui.adapter2.TrackAdapter;
import mp3.music.download.player.music.search.R;

/**
 * The ⋮ button of a list row: opens the row's popup menu. kind 1 is a queue row (SongCursorAdapter),
 * 2 a search track (SearchResultAdapter), 3 a playlist (PlaylistAdapter), 4 a playlist song
 * (TrackAdapter). The position is fixed when the row is bound.
 */
public final class MusicMenuClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Its real type depends on kind; each case below casts it to the adapter that kind expects.
     */
    public final Object adapter;
    public final int position;
    public final int kind;
    // The queue row's song, read when its menu opens.
    public long[] songIds;

    public MusicMenuClickListener(Object adapter, int position, int kind) {
        this.adapter = adapter;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        switch (kind) {
            case 1:
                SongCursorAdapter songCursorAdapter = (SongCursorAdapter) adapter;
                Cursor cursor = songCursorAdapter.getCursor();
                // If the cursor is gone or no longer reaches the captured position, no menu opens.
                if (cursor == null || !cursor.moveToPosition(position)) {
                    return;
                }
                // Kept in a field so onMenuItemClick, which runs after the popup closes, acts on
                // the song read when the menu opened.
                songIds = new long[]{cursor.getLong(songCursorAdapter.idColumn)};
                popup.inflate(R.menu.menu_context_songs);
                popup.setOnMenuItemClickListener(this);
                break;
            case 2:
                popup.inflate(R.menu.menu_context_music_song);
                popup.setOnMenuItemClickListener(new TrackMenuClickListener(0, this));
                break;
            case 3:
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
                // Stored on the adapter before the popup shows, so the adapter's own menu handler
                // knows which row it acts on.
                playlistAdapter.selectedPosition = position;
                popup.inflate(R.menu.menu_context_playlist);
                popup.setOnMenuItemClickListener(playlistAdapter);
                break;
            // Any kind other than 1 to 3 is treated as a playlist song.
            default:
                TrackAdapter trackAdapter = (TrackAdapter) adapter;
                trackAdapter.selectedPosition = position;
                popup.inflate(R.menu.menu_context_playlst_det);
                popup.setOnMenuItemClickListener(trackAdapter);
                break;
        }
        popup.show();
    }

    /**
     * Queue rows: the shared song actions on the row's song.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only kind 1 registers this object as the menu handler, so the cast to SongCursorAdapter
        // holds whenever this runs.
        MediaStoreUtils.runWithCallback(item.getItemId(), ((SongCursorAdapter) adapter).context, null, songIds);
        return true;
    }
}
