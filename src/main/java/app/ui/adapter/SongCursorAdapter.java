/*
 * Adapts a cursor of songs to list rows inflated from row_dragdrop_item. Column indices are cached
 * from each new cursor, so bindView reads title, artist, duration, id and album id by index.
 * newView builds a SongRowViewHolder and stores it as the view's tag, and bindView fetches it back
 * to fill text, album art, selection state and a play indicator for the track the playback service
 * reports as current. getSelectedIds maps selected positions to song ids.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.preference.PreferenceManager;

import aby.slidinguu.panel.DeferredAction;
import artwork.AlbumArtLoader;
import app.media.MediaStoreUtils;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.widgets.randomVisual;
import app.playback.service.PlaybackService;

public final class SongCursorAdapter extends SimpleCursorAdapter {
    public final Context context;
    public Cursor currentCursor;
    public int accentColor = 15345408;
    public int albumIdColumn;
    public int artistColumn;
    public int durationColumn;
    public int idColumn;
    /**
     * Selection is keyed by cursor position. It may be null; then rows keep their selected state
     * and getSelectedIds returns null.
     */
    public final SparseBooleanArray selectedItems;
    public int titleColumn;
    public SharedPreferences preferences;

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is absent. A null cursor
     * leaves the previous indices in place.
     */
    public final void updateColumnIndices(Cursor cursor) {
        if (cursor != null) {
            this.titleColumn = cursor.getColumnIndexOrThrow("title");
            this.artistColumn = cursor.getColumnIndexOrThrow("artist");
            this.durationColumn = cursor.getColumnIndexOrThrow("duration");
            this.idColumn = cursor.getColumnIndexOrThrow("_id");
            this.albumIdColumn = cursor.getColumnIndexOrThrow("album_id");
        }
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        if (cursor != this.currentCursor) {
            // Indices are updated before the base class swaps the cursor, so no bind reads the new
            // cursor with the old indices. The base changeCursor also closes the old cursor.
            updateColumnIndices(cursor);
            this.currentCursor = cursor;
            super.changeCursor(cursor);
        }
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        SongRowViewHolder songRowViewHolder = (SongRowViewHolder) view.getTag();
        int position = cursor.getPosition();
        SparseBooleanArray sparseBooleanArray = this.selectedItems;
        if (sparseBooleanArray != null) {
            view.setSelected(sparseBooleanArray.get(position));
        }
        songRowViewHolder.titleView.setText(cursor.getString(this.titleColumn));
        // Duration is stored in milliseconds and cut to whole seconds by integer division. For
        // example, 215000 gives 215, while anything under 1000 gives 0 and a blank duration.
        int i = cursor.getInt(this.durationColumn) / 1000;
        if (i == 0) {
            songRowViewHolder.durationView.setText("");
        } else {
            songRowViewHolder.durationView.setText(MediaStoreUtils.formatDuration(context, i));
        }
        String string = cursor.getString(this.artistColumn);
        songRowViewHolder.subtitleView.setText(string);
        // -1 when the service is unavailable
        long j = -1;
        // The current track id is asked of the playback service on every bind. A missing service
        // or a RemoteException leaves -1.
        PlaybackService playbackService = MediaStoreUtils.playbackService;
        if (playbackService != null) {
            try {
                j = playbackService.getAudioId();
            } catch (RemoteException e) {
                j = -1;
            }
        }
        songRowViewHolder.menuView.setOnClickListener(new MusicMenuClickListener(this, position, 1));
        // The row position is also stored on the menu view, so it can be read back from that view
        // alone.
        songRowViewHolder.menuView.setTag(Integer.valueOf(position));
        long j2 = cursor.getLong(this.albumIdColumn);
        AlbumArtLoader.getInstance().load(this.preferences, j2, "content://media/external/audio/albumart/" + j2, songRowViewHolder.thumbView);
        ImageView imageView = songRowViewHolder.thumbBackgroundView;
        imageView.setColorFilter(this.accentColor);
        // Only the row whose _id equals the current track id shows the indicator, tinted with
        // accentColor and redrawn.
        if (cursor.getLong(this.idColumn) == j) {
            randomVisual playIndicator = songRowViewHolder.playIndicator;
            playIndicator.paint.setColor(this.accentColor);
            playIndicator.invalidate();
            songRowViewHolder.playIndicator.setVisibility(View.VISIBLE);
            if (MediaStoreUtils.isPlaying()) {
                // restart the indicator animation
                randomVisual indicator = songRowViewHolder.playIndicator;
                DeferredAction animationRunnable = indicator.animationRunnable;
                // Removing the runnable before posting keeps at most one copy queued, even when
                // the same row is bound many times.
                indicator.removeCallbacks(animationRunnable);
                indicator.post(animationRunnable);
            } else {
                randomVisual indicator = songRowViewHolder.playIndicator;
                indicator.removeCallbacks(indicator.animationRunnable);
            }
        } else {
            // INVISIBLE keeps the indicator's space so row layout does not shift.
            songRowViewHolder.playIndicator.setVisibility(View.INVISIBLE);
        }
    }

    public SongCursorAdapter(Context context, Cursor cursor, String[] from, int[] to, SparseBooleanArray sparseBooleanArray) {
        // Flag 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, so the adapter watches the
        // cursor for content changes.
        super(context, R.layout.row_dragdrop_item, cursor, from, to, 2);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        updateColumnIndices(cursor);
        this.selectedItems = sparseBooleanArray;
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns one song id per key in selectedItems, in ascending key order, whatever boolean is
     * stored. Keys {2, 5} give the ids at rows 2 and 5, and a position the cursor cannot reach
     * gives 0. Without a cursor or a selection array it returns null. The cursor is left on the
     * last position visited.
     */
    public final long[] getSelectedIds() {
        long[] jArr;
        Cursor cursor = getCursor();
        SparseBooleanArray sparseBooleanArray = this.selectedItems;
        if (cursor != null && sparseBooleanArray != null) {
            jArr = new long[sparseBooleanArray.size()];
            for (int i = 0; i < sparseBooleanArray.size(); i++) {
                boolean moveToPosition = cursor.moveToPosition(sparseBooleanArray.keyAt(i));
                if (moveToPosition) {
                    jArr[i] = cursor.getLong(this.idColumn);
                } else {
                    jArr[i] = 0;
                }
            }
        } else {
            jArr = null;
        }
        return jArr;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // The base class inflates the layout. The holder is stored as the tag, which bindView
        // casts back, so every row view must come from this method.
        View newView = super.newView(context, cursor, viewGroup);
        SongRowViewHolder songRowViewHolder = new SongRowViewHolder();
        View findViewById = newView.findViewById(R.id.txt_title);
        songRowViewHolder.titleView = (TextView) findViewById;
        View findViewById2 = newView.findViewById(R.id.txt_subtitle);
        songRowViewHolder.subtitleView = (TextView) findViewById2;
        View findViewById3 = newView.findViewById(R.id.duration);
        songRowViewHolder.durationView = (TextView) findViewById3;
        View findViewById4 = newView.findViewById(R.id.indi_play);
        songRowViewHolder.playIndicator = (randomVisual) findViewById4;
        View findViewById5 = newView.findViewById(R.id.img_menu);
        songRowViewHolder.menuView = (ImageView) findViewById5;
        View findViewById6 = newView.findViewById(R.id.img_thumb);
        songRowViewHolder.thumbView = (ImageView) findViewById6;
        View findViewById7 = newView.findViewById(R.id.img_thumb_bg);
        songRowViewHolder.thumbBackgroundView = (ImageView) findViewById7;
        newView.setTag(songRowViewHolder);
        return newView;
    }
}
