/*
 * Binds album rows from a cursor to AlbumViewHolder cards. The album and artist columns fill the
 * text views, and the _id column picks the cover image. Positions listed in selectedIds mark a row
 * as selected. getSectionName and getPlaylistAlbumIdAt read the adapter's own cursor by position,
 * which moves it, and return null instead of throwing when the row or column cannot be read.
 */
package app.ui.adapter;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.scroll.SectionNameProvider;
import artwork.AlbumArtLoader;
import ui.album.AlbumFragment;
import mp3.music.download.player.music.search.R;

public final class AlbumAdapter extends CursorAdapterBase implements SectionNameProvider {
    public AlbumFragment sectionIndexer;
    public SharedPreferences preferences;
    public ArrayList selectedIds;

    @Override
    public final void onBindCursorViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int i) {
        AlbumViewHolder albumViewHolder = (AlbumViewHolder) viewHolder;
        if (cursor != null) {
            String album = cursor.getString(cursor.getColumnIndex("album"));
            String artist = cursor.getString(cursor.getColumnIndex("artist"));
            albumViewHolder.menuView.setOnClickListener(new ItemMenuClickListener(this, albumViewHolder, i, 2));
            ArrayList arrayList = this.selectedIds;
            // Selection is set on every bind, to true or false, so a recycled view does not keep
            // the state of the row it showed before.
            albumViewHolder.itemView.setSelected(arrayList.contains(Integer.valueOf(i)));
            albumViewHolder.artistView.setText(artist);
            albumViewHolder.albumView.setText(album);
            long j = cursor.getLong(cursor.getColumnIndex("_id"));
            AlbumArtLoader.getInstance().load(this.preferences, j, "content://media/external/audio/albumart/" + j, albumViewHolder.coverView);
        }
    }

    /**
     * Returns the _id at position i as a string, and leaves the cursor at i. It returns null when
     * there is no cursor, the move fails or reading throws.
     */
    public final String getPlaylistAlbumIdAt(int i) {
        try {
            Cursor cursor = this.cursor;
            if (cursor != null && cursor.moveToPosition(i)) {
                return cursor.getString(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_album_cardview, parent, false);
        AlbumViewHolder holder = new AlbumViewHolder(view);
        return holder;
    }

    @Override
    public final String getSectionName(int position) {
        try {
            Cursor cursor = this.cursor;
            // The section label is the first character of the album title, so "Abbey Road" gives
            // "A". A null or empty title gives null, and any exception is logged and also gives
            // null.
            String string = cursor != null && cursor.moveToPosition(position) ? cursor.getString(cursor.getColumnIndex("album")) : null;
            if (string == null || string.length() == 0) {
                return null;
            }
            return String.valueOf(string.charAt(0));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public AlbumAdapter(Cursor cursor) {
        super(cursor);
    }
}
