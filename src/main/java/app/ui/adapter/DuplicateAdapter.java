/*
 * Binds a cursor of duplicate songs into row_item_track rows through CursorAdapterBase, which
 * positions the cursor before each bind. Each row shows the title and the file path, the album
 * cover loaded by album id, a selection mark for positions in selectedPositions, and a tinted menu
 * button whose listener carries the row position.
 */
package app.ui.adapter;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.ui.duplicate.DuplicateFilesFragment;
import artwork.AlbumArtLoader;
import mp3.music.download.player.music.search.R;

/**
 * Songs found more than once by the duplicate finder (cursor of MediaStoreUtils.songProjection:
 * 0 id, 1 title, 3 album id, 6 path); selected rows are marked, the menu button opens the song
 * menu (ItemMenuClickListener kind 1).
 */
public final class DuplicateAdapter extends CursorAdapterBase {
    public int accentColor = 15345408;
    public FragmentActivity context;
    public SharedPreferences prefs;
    /**
     * Holds Integer row positions: a row is marked selected when its position is in the list, and
     * a null list leaves the selection state of the row untouched.
     */
    public ArrayList selectedPositions;
    public DuplicateFilesFragment fragment;

    public DuplicateAdapter(Cursor cursor) {
        super(cursor);
    }

    @Override
    public final void onBindCursorViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int i) {
        DuplicateViewHolder holder = (DuplicateViewHolder) viewHolder;
        if (cursor == null) {
            return;
        }
        holder.titleView.setText(cursor.getString(1));
        holder.subtitleView.setText(cursor.getString(6));
        if (selectedPositions != null) {
            holder.itemView.setSelected(selectedPositions.contains(Integer.valueOf(i)));
        }
        holder.menuView.setColorFilter(accentColor);
        holder.menuView.setOnClickListener(new ItemMenuClickListener(this, holder, i, 1));
        // The cover is looked up under the album id from column 3, used both as the cache key and
        // in the MediaStore albumart content URI.
        AlbumArtLoader.getInstance().load(prefs, cursor.getLong(3), "content://media/external/audio/albumart/" + cursor.getLong(3), holder.thumbView);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_track, parent, false);
        return new DuplicateViewHolder(view);
    }
}
