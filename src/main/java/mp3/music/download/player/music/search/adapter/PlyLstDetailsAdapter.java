/*
 * Lists the members of one playlist from a cursor and supports multi-selection, a per-row overflow
 * menu and a playing indicator. Column indices are cached from each new cursor and then used by
 * bindView, the selection getters and the menu actions. newView attaches a holder of row views
 * that bindView reuses. The menu icon carries its row position as a tag, which onClick stores in
 * menuPosition so onMenuItemClick can move the cursor back to that row. Selections are stored as
 * cursor positions, not ids, so they refer to whatever rows sit at those positions in the current
 * cursor.
 */
package mp3.music.download.player.music.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.RemoteException;
import android.provider.MediaStore;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import mp3.music.download.player.music.search.MusicUtils;
import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.PlaylistUtil;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.abyutils;
import mp3.music.download.player.music.search.widgets.randomVisual;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Adapter for multi-select play list .
 */
public class PlyLstDetailsAdapter extends SimpleCursorAdapter
        implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Used only by the remove action, to name the playlist the member is removed from.
     */
    private final long playlistId;
    /**
     * Keys are cursor positions. Unselecting deletes the key rather than storing false, so size()
     * equals the number of selected rows.
     */
    private final SparseBooleanArray selectedPositions;
    /**
     * Set only by changeCursor; the constructor's cursor is not stored here.
     */
    private Cursor currentCursor;
    private int artistColumn;
    private int titleColumn;
    private int durationColumn;
    private int audioIdColumn;
    private int albumIdColumn;
    private int idColumn;
    /**
     * Row whose popup menu was opened last; written by onClick and read by onMenuItemClick.
     */
    private int menuPosition = 0;
    /**
     * Applied as a color filter to every row's thumbnail background on bind and replaced through
     * setFolderColor.
     */
    private int tintColor = 15345408;

    public PlyLstDetailsAdapter(Context con, Cursor c, String[] from, int[] to, long plid) {
        // Flag 0x2 registers a content observer, so the adapter hears when the cursor's data
        // changes.
        super(con, R.layout.row_dragdrop_item, c, from, to, 0x2);

        playlistId = plid;
        // getColumnIndexOrThrow throws IllegalArgumentException if any of the six columns is
        // missing. A null cursor leaves every index at 0.
        cacheColumnIndices(c);
        selectedPositions = new SparseBooleanArray();
    }

    private void cacheColumnIndices(Cursor cursor) {
        if (cursor != null) {
            titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            audioIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
            albumIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
            idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members._ID);
        }
    }

    @Override
    public void bindView(View view, Context con, Cursor cursor) {

        // The tag is set in newView, so bindView only works on views that adapter created.
        PlyLstDetailsAdapter.RowViewHolder vh =
                (PlyLstDetailsAdapter.RowViewHolder) view.getTag();
        int pos = cursor.getPosition();

        vh.title.setText(cursor.getString(titleColumn));


        if (selectedPositions != null) {
            view.setBackgroundColor(selectedPositions.get(pos) ?
                    abyutils.colorselected : Color.TRANSPARENT);
        }

        // Durations are in milliseconds and are cut to whole seconds. Anything under 1000 ms
        // becomes 0 and shows as blank, e.g. 999 / 1000 = 0.
        int duration = cursor.getInt(durationColumn) / 1000;
        if (duration == 0) {
            vh.duration.setText("");
        } else {
            vh.duration.setText(MusicUtils.makeTimeString(con, duration));
        }
        String artist = cursor.getString(artistColumn);
        vh.artist.setText(artist);
        // Stays -1 when there is no service or the remote call fails, so no row matches the
        // playing track.
        long currentId = -1;

        if (MusicUtils.sService != null) {

            try {
                currentId = MusicUtils.sService.getAudioId();
            } catch (RemoteException ex) {
            }
        }
        vh.menu.setOnClickListener(this);
        // The position is boxed into the tag and unboxed again in onClick.
        vh.menu.setTag(pos);

        // The art URI ends with the album id, e.g. album id 42 gives ".../albumart/42".
        ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/" + cursor.getString(albumIdColumn),
                vh.thumb);
        vh.thumbBackground.setColorFilter(tintColor);

         long id = cursor.getLong(audioIdColumn);
        if (id == currentId) {
            vh.playIndicator.setColor(MyApplication.accentColor);
            vh.playIndicator.setVisibility(View.VISIBLE);
            if (MusicUtils.isPlaying()) {
                vh.playIndicator.startVisual();
            } else {
                vh.playIndicator.stopVisual();
            }
        } else {
            vh.playIndicator.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Passing the same cursor again does nothing. A new one has its indices cached before
        // super.changeCursor, which closes the old cursor and triggers rebinding.
        if (cursor != currentCursor) {
            cacheColumnIndices(cursor);
            currentCursor = cursor;
            super.changeCursor(cursor);
        }
    }

    public void clearSelections() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Ids come out in ascending position order because SparseBooleanArray keeps its keys sorted. A
     * position past the cursor's end yields 0. The cursor is left on the last row visited, and the
     * method returns null when there is no cursor.
     */
    public long[] getSelectedAudioIds() {
        Cursor cursor = getCursor();
        if (cursor != null && selectedPositions != null) {
            long[] selectedAudio = new long[selectedPositions.size()];
            for (int i = 0; i < selectedPositions.size(); i++) {
                if (cursor.moveToPosition(selectedPositions.keyAt(i))) {
                    selectedAudio[i] = cursor.getLong(audioIdColumn);
                } else {
                    selectedAudio[i] = 0;
                }
            }
            return selectedAudio;

        }
        return null;
    }

    /**
     * Same walk as getSelectedAudioIds, but it reads the playlist member _ID column rather than
     * the audio id.
     */
    public long[] getSelectedMemberIds() {
        Cursor cursor = getCursor();
        if (cursor != null && selectedPositions != null) {
            long[] selectedMembers = new long[selectedPositions.size()];
            for (int i = 0; i < selectedPositions.size(); i++) {
                if (cursor.moveToPosition(selectedPositions.keyAt(i))) {
                    selectedMembers[i] = cursor.getLong(idColumn);
                } else {
                    selectedMembers[i] = 0;
                }
            }
            return selectedMembers;
        }
        return null;
    }

    @Override
    public View newView(Context con, Cursor cursor, ViewGroup parent) {
        View v = super.newView(con, cursor, parent);
        PlyLstDetailsAdapter.RowViewHolder vh = new PlyLstDetailsAdapter.RowViewHolder();
        vh.title = (TextView) v.findViewById(R.id.line1);
        vh.artist = (TextView) v.findViewById(R.id.line2);
        vh.duration = (TextView) v.findViewById(R.id.duration);
        vh.playIndicator = (randomVisual) v.findViewById(R.id.play_indicator);
        vh.thumbBackground = (ImageView) v.findViewById(R.id.img_thumb_bg);
        vh.menu = (ImageView) v.findViewById(R.id.img_menu);
        vh.thumb = (ImageView) v.findViewById(R.id.img_thumb);

        v.setTag(vh);
        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_menu:
                // Unboxes the position stored in bindView; it stays valid only while the cursor is
                // unchanged.
                menuPosition = (int) view.getTag();

                PopupMenu popup = new PopupMenu(mContext, view);
                popup.setOnMenuItemClickListener(this);

                popup.inflate(R.menu.menu_context_playlst_det);
                popup.show();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean result = false;
        Cursor cursor = getCursor();
        // Returns false without acting if the cursor is gone or the stored position no longer
        // exists.
        if (cursor == null || !cursor.moveToPosition(menuPosition)) {
            return false;
        }
        long audioId = cursor.getLong(audioIdColumn);
        switch (menuItem.getItemId()) {
            case R.id.action_addtoqueue:
                long[] listqueue = {audioId};
                MusicUtils.addToCurrentPlaylist(mContext, listqueue, 3);

                result = true;
                break;
            case R.id.action_play:
                long[] listplay = {audioId};
                MusicUtils.playAll(mContext, listplay, 0);

                result = true;
                break;
            case R.id.action_playnext:
                long[] listnext = {audioId};
                MusicUtils.addToCurrentPlaylist(mContext, listnext, 2);

                result = true;
                break;
            case R.id.action_remove:

                // Removal passes the playlist member id, while the other actions pass the audio
                // id.
                long[] memberIds = {cursor.getLong(idColumn)};
                PlaylistUtil.removeFromPlaylistWithMemberIds(mContext.getContentResolver(),
                        memberIds, playlistId);
                result = true;
                break;

            case R.id.action_addtoplaylist:
                long[] listaddlst = {audioId};
                MusicUtils.addToPlaylist(mContext, listaddlst);

                result = true;
                break;
            case R.id.action_details:
                MusicUtils.getDetailsFrmId(mContext, audioId, false);

                result = true;
                break;
            case R.id.action_search:
                MusicUtils.songThirayukaIntentil(mContext, audioId, 103);
                result = true;
                break;
            case R.id.action_ringtone:
                MusicUtils.setRingtone(mContext, audioId, "");
                result = true;
                break;
            case R.id.action_send:
                MusicUtils.sendbyId(mContext, new long[]{audioId}, false);
                result = true;
                break;
            case R.id.action_cut:
                MusicUtils.cutSong(mContext, audioId);
                result = true;
                break;
            case R.id.action_delete:
                // Casts the context, so it throws ClassCastException unless the adapter was built
                // with an Activity.
                MusicUtils.deleteByIds((Activity) mContext, new long[]{audioId}, false);
                result = true;
                break;
        }
        // Stays false for menu items not listed above, leaving them to other handlers.
        return result;
    }

    /**
     * The new tint shows only as rows are rebound, since no change is notified here.
     */
    public void setFolderColor(int color) {
        if (tintColor != color) {
            tintColor = color;
        }
    }

    public void toggleSelection(int position) {
        if (selectedPositions.get(position, false)) {
            selectedPositions.delete(position);
        } else {
            selectedPositions.put(position, true);
        }
        // Rebinds every row so selection backgrounds are redrawn.
        notifyDataSetChanged();
    }

    /**
     * Filled once per row view in newView and read back from the view tag in bindView.
     */
    static final class RowViewHolder {

        TextView title;
        TextView artist;
        TextView duration;
        ImageView thumbBackground;
        ImageView menu;
        ImageView thumb;
        private randomVisual playIndicator;
    }
}
