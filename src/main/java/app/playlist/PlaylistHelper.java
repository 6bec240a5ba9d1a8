package app.playlist;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.alrivel.colorpick.TextChangeWatcher;

import java.util.ArrayList;
import java.util.HashMap;

import app.playlist.db.PlaylistDao;
import entity.SongEntity;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.db.AppDatabase;

/**
 * The playlist jobs on the Room database: membership, adding songs, the add-to-playlist picker,
 * and the create, rename and delete dialogs.
 */
public final class PlaylistHelper {

    /**
     * Opens the database, creating its tables on first use, so it is ready before the screens
     * query it on the main thread.
     */
    public static void init(Context context) {
        AppDatabase.getInstance(context).getOpenHelper().getWritableDatabase();
    }

    public static boolean isInPlaylist(Context context, long songId, long playlistId) {
        // This is true if the song is in the playlist at least once.
        return AppDatabase.getInstance(context).playlistDao().countSongInPlaylist(songId, playlistId) > 0;
    }

    /**
     * Appends the given MediaStore songs to the playlist after its last song, in the given order;
     * songs already in it or missing from MediaStore are skipped. Returns the number added.
     */
    public static Integer addSongs(Context context, long playlistId, long[] songIds) {
        // With no ids, nothing is queried or inserted.
        if (songIds == null || songIds.length == 0) {
            return 0;
        }
        // There is one placeholder per id, so the ids pass as selection arguments. For example,
        // three ids give "_id IN (?,?,?)".
        StringBuilder selection = new StringBuilder("_id IN (");
        String[] args = new String[songIds.length];
        for (int i = 0; i < songIds.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(songIds[i]);
        }
        selection.append(")");
        // Rows are keyed by id so that insertion follows the order of songIds rather than the
        // order MediaStore returns.
        HashMap<Long, SongEntity> rows = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "album_id", "duration", "title", "artist", "_data"}, selection.toString(), args, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The sort order is set to 0 for now and numbered below, only for songs that are
                // actually added.
                rows.put(cursor.getLong(0), new SongEntity(playlistId, cursor.getLong(0), cursor.getLong(1),
                        cursor.getLong(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), 0));
            }
            cursor.close();
        }
        PlaylistDao dao = AppDatabase.getInstance(context).playlistDao();
        // New songs continue after the current maximum. For example, a maximum of 5 with two new
        // songs gives 6 and 7.
        int order = dao.getMaxDetailSortOrder(playlistId);
        ArrayList<SongEntity> added = new ArrayList<>();
        for (long songId : songIds) {
            // remove rather than get, so an id repeated in songIds is added only once.
            SongEntity song = rows.remove(songId);
            if (song != null && dao.countSongInPlaylist(songId, playlistId) == 0) {
                song.sortOrder = ++order;
                added.add(song);
            }
        }
        // All new rows are inserted in one call after the loop.
        dao.insertDetails(added.toArray(new SongEntity[0]));
        return added.size();
    }

    /**
     * The MediaStore ids of the songs of the given playlists, in playlist order.
     */
    public static long[] getTracksOfPlaylists(Context context, long[] playlistIds) {
        ArrayList songs = AppDatabase.getInstance(context).playlistDao().getDetailsByPlaylistIds(playlistIds);
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((SongEntity) songs.get(i)).songId;
        }
        return ids;
    }

    /**
     * Lets the user pick a playlist (or a new one) for the songs.
     */
    public static void showAddDialog(Context context, long[] songIds) {
        new PlaylistPickerTask(context, songIds).execute((Object[]) null);
    }

    /**
     * Asks for a name and creates the playlist with the songs (songIds may be null). OK stays off
     * while the name is empty or taken.
     */
    public static void createPlaylist(Context context, long[] songIds) {
        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.new_playlist)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new AddToPlaylistClickListener(context, editText, songIds))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        editText.addTextChangedListener(new TextChangeWatcher(dialog, context, 2));
        dialog.show();
        // The buttons exist only after show(). OK starts off because the name field starts empty.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    public static void renamePlaylist(FragmentActivity activity, long playlistId, String name) {
        EditText editText = new EditText(activity);
        editText.setSingleLine(true);
        // The current name is prefilled, and OK is not disabled here, so it starts enabled.
        editText.setText(name);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rename)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new PlaylistRenameListener(editText, activity, playlistId))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        editText.addTextChangedListener(new TextChangeWatcher(dialog, activity, 1));
        dialog.show();
    }

    public static void deletePlaylist(FragmentActivity activity, long playlistId) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.delete)
                .setPositiveButton(android.R.string.ok, new PlaylistDeleteListener(activity, playlistId))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
