/*
 * Draws song rows from a cursor of MediaStore audio columns, one row per cursor position bound
 * through CursorAdapterBase. Each bind reads title, artist, duration and album_id by column name,
 * formats the duration in seconds, tints the thumbnail background and asks AlbumArtLoader for the
 * cover, which prefers a cover saved in the default preferences. The selection list belongs to the
 * caller, so changes to it show on the next bind.
 */
package app.ui.adapter;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.media.MediaStoreUtils;
import artwork.AlbumArtLoader;
import mp3.music.download.player.music.search.R;

/**
 * Song rows of a cursor with MediaStoreUtils.songProjection columns: title, artist, duration and
 * album art; selected positions are drawn selected, and ⋮ goes to menuCallback.
 */
public final class SongListAdapter extends CursorAdapterBase {
    public final FragmentActivity activity;
    public final ArrayList<Integer> selectedPositions;
    public final SharedPreferences preferences;
    public ItemMenuCallback menuCallback;
    /**
     * Applied by setColorFilter to each row's thumbnail background; the caller may replace it
     * before rows are bound.
     */
    public int themeColor = 15345408;

    public SongListAdapter(FragmentActivity activity, Cursor cursor, ArrayList<Integer> selectedPositions) {
        super(cursor);
        this.activity = activity;
        this.selectedPositions = selectedPositions;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_track, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindCursorViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
        VideoViewHolder holder = (VideoViewHolder) viewHolder;
        // A null selection list means no row is drawn as selected.
        holder.itemView.setSelected(selectedPositions != null && selectedPositions.contains(position));
        holder.titleView.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        holder.subtitleView.setText(cursor.getString(cursor.getColumnIndexOrThrow("artist")));
        // The duration column is in milliseconds; dividing by 1000 gives whole seconds for
        // formatDuration, e.g. 185400 becomes 185.
        holder.durationView.setText(MediaStoreUtils.formatDuration(activity, cursor.getLong(cursor.getColumnIndexOrThrow("duration")) / 1000));
        holder.thumbBackground.setColorFilter(themeColor);
        long albumId = cursor.getLong(cursor.getColumnIndexOrThrow("album_id"));
        AlbumArtLoader.getInstance().load(preferences, albumId, "content://media/external/audio/albumart/" + albumId, holder.thumbView);
        // A new listener is made on each bind so the ⋮ menu carries the position this holder is
        // bound to now.
        holder.menuView.setOnClickListener(new ItemMenuClickListener(this, holder, position, 0));
    }
}
