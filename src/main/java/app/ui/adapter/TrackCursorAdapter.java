/*
 * Binds cursor rows to PlaylistViewHolder rows. The title comes from column 1, the subtitle from
 * column 2 and the album art id from column 3, and the thumbnail background is tinted with color.
 * Columns are read by index, so the cursor's projection must keep that order. The first letter of
 * a row's title also serves as its section name.
 */
package app.ui.adapter;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import aby.slidinguu.panel.ClickHandler;
import artwork.AlbumArtLoader;
import app.scroll.SectionNameProvider;
import mp3.music.download.player.music.search.R;

public final class TrackCursorAdapter extends CursorAdapterBase implements SectionNameProvider {

    public int color;
    public SharedPreferences preferences;


    public TrackCursorAdapter(Cursor cursor) {
        super(cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_cutter, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindCursorViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {

        PlaylistViewHolder viewHolder = (PlaylistViewHolder) holder;

        if (cursor != null) {
            // Each bind attaches a new ClickHandler, code 6, holding this view holder.
            viewHolder.menuView.setOnClickListener(new ClickHandler(6, viewHolder));

            String title = cursor.getString(1);
            viewHolder.titleView.setText(title);

            String subtitle = cursor.getString(2);
            viewHolder.subtitleView.setText(subtitle);

            // Changing color shows only after rows are rebound.
            viewHolder.thumbBackgroundView.setColorFilter(color);

            long albumId = cursor.getLong(3);
            AlbumArtLoader.getInstance().load(preferences, albumId, "content://media/external/audio/albumart/" + albumId, viewHolder.thumbView);
        }
    }

    @Override
    public String getSectionName(int position) {

        // This moves the adapter's cursor, so anything relying on its current row sees it change.
        // Example: a title "Bolero" gives "B". A null cursor, a null or empty title, or any
        // exception gives null.
        if (cursor != null) {

            try {
                cursor.moveToPosition(position);
                // First letter of the title in the cursor's current row
                String title = cursor.getString(1);
                if (title != null && !title.isEmpty()) {
                    return String.valueOf(title.charAt(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
