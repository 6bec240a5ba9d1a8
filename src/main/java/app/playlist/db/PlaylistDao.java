/*
 * Reads and writes playlists (table t_mu_plst) and their song entries (t_mu_plst_det) through a
 * Room database. The constructor builds one adapter or shared statement per write, picked by the
 * integer kind passed to PlaylistInsertAdapter, PlaylistUpdateAdapter or PlaylistStatement, and
 * each write method uses the matching field. Queries acquire a RoomSQLiteQuery, bind arguments,
 * read the cursor, then close and release both in a finally block. Writes run inside a transaction
 * that is marked successful only after the statement completes. Every method first asserts that it
 * is not inside a suspending transaction.
 */
package app.playlist.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;

import entity.PlaylistEntity;
import entity.SongEntity;
import mp3.music.download.player.music.search.db.AppDatabase_Impl;

public final class PlaylistDao {

    /**
     * Every query and transaction goes through this one database.
     */
    public final AppDatabase_Impl database;
    /**
     * Kind 0 is INSERT OR REPLACE into t_mu_plst, used by insertPlaylists.
     */
    public final PlaylistInsertAdapter insertPlaylistAdapter;
    /**
     * Kind 1, like any non-zero kind, is INSERT OR IGNORE into t_mu_plst_det, used by
     * insertDetails.
     */
    public final PlaylistInsertAdapter insertDetailAdapter;
    /**
     * Kind 0 deletes t_mu_plst_det rows by each entity's id, used by deleteDetails.
     */
    public final PlaylistUpdateAdapter deleteDetailAdapter;
    /**
     * Kind 0 deletes one t_mu_plst row by id. Kinds 1 to 4 below rename a playlist, reorder a
     * playlist, reorder an entry, and delete entries by playlist and song.
     */
    public final PlaylistStatement deletePlaylistStatement;
    public final PlaylistStatement updatePlaylistNameStatement;
    public final PlaylistStatement updatePlaylistSortOrderStatement;
    public final PlaylistStatement updateDetailSortOrderStatement;
    public final PlaylistStatement deleteDetailBySongStatement;

    public PlaylistDao(final AppDatabase_Impl database) {
        super();
        this.database = database;
        this.insertPlaylistAdapter = new PlaylistInsertAdapter(database, 0);
        this.insertDetailAdapter = new PlaylistInsertAdapter(database, 1);
        this.deleteDetailAdapter = new PlaylistUpdateAdapter(database, 0);
        // The playlist update adapter is created but not kept.
        new PlaylistUpdateAdapter(database, 1);
        this.deletePlaylistStatement = new PlaylistStatement(database, 0);
        this.updatePlaylistNameStatement = new PlaylistStatement(database, 1);
        this.updatePlaylistSortOrderStatement = new PlaylistStatement(database, 2);
        this.updateDetailSortOrderStatement = new PlaylistStatement(database, 3);
        this.deleteDetailBySongStatement = new PlaylistStatement(database, 4);
    }

    /**
     * Deletes each given detail by its id in one transaction, so either all deletions commit or,
     * if one throws, none do. An entity whose id matches no row changes nothing.
     */
    public final void deleteDetails(final ArrayList detail) {
        final RoomDatabase db = database;
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            deleteDetailAdapter.handleMultiple(detail);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the entries of all given playlists in one list sorted only by sortOrder, so entries
     * of different playlists interleave by their sort value. For ids {3, 7} the SQL ends "IN(?,?)
     * ORDER BY sortOrder", with 3 bound at index 1 and 7 at index 2.
     */
    public final ArrayList getDetailsByPlaylistIds(final long[] ids) {
        final StringBuilder sb = StringUtil.newStringBuilder();
        sb.append("SELECT * FROM t_mu_plst_det WHERE playlist_id IN(");
        // A null array still gets one placeholder, bound to NULL below. Because playlist_id
        // IN(NULL) matches no row, a null argument yields an empty list.
        final int count = ids == null ? 1 : ids.length;
        StringUtil.appendPlaceholders(sb, count);
        sb.append(") ORDER BY sortOrder");
        // The argument count passed here must equal the number of placeholders appended above.
        final RoomSQLiteQuery rsq = RoomSQLiteQuery.acquire(sb.toString(), count);
        int argIndex = 1;
        if (ids == null) {
            rsq.bindNull(1);
        } else {
            for (final long l : ids) {
                rsq.bindLong(argIndex, l);
                argIndex++;
            }
        }
        final RoomDatabase db = database;
        db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, rsq, false, null);
        try {
            // Column indexes are looked up by name once before the loop, so reading does not
            // depend on the table's column order. A missing column throws.
            final int idIndex =
                    CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int playlistIdIndex =
                    CursorUtil.getColumnIndexOrThrow(cursor, "playlist_id");
            final int songIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "song_id");
            final int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            final int albumIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "album_id");
            final int artistIndex = CursorUtil.getColumnIndexOrThrow(cursor, "artist");
            final int pathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "path");
            final int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int sortIndex =
                    CursorUtil.getColumnIndexOrThrow(cursor, "sortOrder");
            final ArrayList result = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                final long playlistId = cursor.getLong(playlistIdIndex);
                final long songId = cursor.getLong(songIdIndex);
                final long duration = cursor.getLong(durationIndex);
                final long albumId = cursor.getLong(albumIdIndex);
                final String artist;
                // Nullable text columns are checked first so that a NULL stays null in the entity.
                if (cursor.isNull(artistIndex)) {
                    artist = null;
                } else {
                    artist = cursor.getString(artistIndex);
                }
                final String path;
                if (cursor.isNull(pathIndex)) {
                    path = null;
                } else {
                    path = cursor.getString(pathIndex);
                }
                final String title;
                if (cursor.isNull(titleIndex)) {
                    title = null;
                } else {
                    title = cursor.getString(titleIndex);
                }
                final int sort = cursor.getInt(sortIndex);
                final SongEntity detail =
                        new SongEntity(
                                playlistId,
                                songId,
                                albumId,
                                duration,
                                title,
                                artist,
                                path,
                                sort);
                // The id is not a constructor argument, so it is assigned after construction.
                detail.id = cursor.getLong(idIndex);
                result.add(detail);
            }
            return result;
        } finally {
            // The cursor is closed and the query released even when reading throws. Release hands
            // the query back to Room's pool, so rsq must not be used afterwards.
            cursor.close();
            rsq.release();
        }
    }

    /**
     * Returns the highest entry sortOrder within the given playlist.
     */
    public final int getMaxDetailSortOrder(final long playlistId) {
        final RoomSQLiteQuery rsq =
                RoomSQLiteQuery.acquire(
                        "SELECT MAX(sortOrder) from t_mu_plst_det WHERE playlist_id = ?", 1);
        rsq.bindLong(1, playlistId);
        final RoomDatabase db = database;
        db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, rsq, false, null);
        try {
            final int result;
            // MAX always yields one row, so the 0 branch runs only when no row comes back. For a
            // playlist with no entries that row holds NULL, and the result is whatever getInt
            // returns for NULL.
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            } else {
                result = 0;
            }
            return result;
        } finally {
            cursor.close();
            rsq.release();
        }
    }

    /**
     * Works like getMaxDetailSortOrder but over all playlists, with nothing to bind.
     */
    public final int getMaxPlaylistSortOrder() {
        final RoomSQLiteQuery rsq =
                RoomSQLiteQuery.acquire("SELECT MAX(sortOrder) from t_mu_plst", 0);
        final RoomDatabase db = database;
        db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, rsq, false, null);
        try {
            final int result;
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            } else {
                result = 0;
            }
            return result;
        } finally {
            cursor.close();
            rsq.release();
        }
    }

    /**
     * Counts playlists whose name equals value. The value goes straight to bindString, unlike
     * getPlaylistIdByName, which binds NULL for a null name.
     */
    public final int countPlaylistsByName(final String value) {
        final RoomSQLiteQuery rsq =
                RoomSQLiteQuery.acquire(
                        "SELECT COUNT(playlistName) from t_mu_plst WHERE playlistName = ?", 1);
        rsq.bindString(1, value);
        final RoomDatabase db = database;
        db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, rsq, false, null);
        try {
            final int result;
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            } else {
                result = 0;
            }
            return result;
        } finally {
            cursor.close();
            rsq.release();
        }
    }

    /**
     * Returns the id of a playlist named value, or 0 when none matches. If names repeat, the query
     * has no ORDER BY, so which id comes back is not fixed. A null name binds NULL, and
     * playlistName = NULL matches nothing, so the result is 0.
     */
    public final long getPlaylistIdByName(final String value) {
        final RoomSQLiteQuery rsq =
                RoomSQLiteQuery.acquire(
                        "SELECT id FROM t_mu_plst WHERE playlistName =?", 1);
        if (value == null) {
            rsq.bindNull(1);
        } else {
            rsq.bindString(1, value);
        }
        final RoomDatabase db = database;
        db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, rsq, false, null);
        try {
            final long result;
            if (cursor.moveToFirst()) {
                result = cursor.getLong(0);
            } else {
                result = 0L;
            }
            return result;
        } finally {
            cursor.close();
            rsq.release();
        }
    }

    /**
     * Returns every playlist ordered by sortOrder, with itemCount filled from its entry rows.
     */
    public final ArrayList getPlaylistsWithItemCount() {
        // The LEFT JOIN keeps playlists that have no entries. count(playlist_id) counts only
        // non-NULL join values, so such a playlist gets 0 rather than the 1 that count(*) would
        // give.
        final RoomSQLiteQuery rsq =
                RoomSQLiteQuery.acquire(
                        "SELECT t_mu_plst.id,t_mu_plst.playlistName,t_mu_plst.sortOrder,count(playlist_id) as item_count FROM t_mu_plst LEFT JOIN t_mu_plst_det on (t_mu_plst.id = t_mu_plst_det.playlist_id) GROUP BY t_mu_plst.id ORDER BY t_mu_plst.sortOrder",
                        0);
        final RoomDatabase db = database;
        db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, rsq, false, null);
        try {
            final ArrayList result = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                final String name;
                // Columns are read by position in SELECT order: 0 is id, 1 is playlistName, 2 is
                // sortOrder and 3 is item_count.
                if (cursor.isNull(1)) {
                    name = null;
                } else {
                    name = cursor.getString(1);
                }
                final int sort = cursor.getInt(2);
                final PlaylistEntity playlist = new PlaylistEntity(name, sort);
                playlist.id = cursor.getLong(0);
                playlist.itemCount = cursor.getInt(3);
                result.add(playlist);
            }
            return result;
        } finally {
            cursor.close();
            rsq.release();
        }
    }

    /**
     * Returns how many entries for songId exist in the playlist, where 0 means the song is absent.
     * playlistId is auto-unboxed for bindLong, so a null argument throws NullPointerException
     * before the query runs.
     */
    public final int countSongInPlaylist(final long songId, final Long playlistId) {
        final RoomSQLiteQuery rsq =
                RoomSQLiteQuery.acquire(
                        "SELECT COUNT(*) FROM t_mu_plst_det WHERE playlist_id =? AND song_id =?",
                        2);
        rsq.bindLong(1, playlistId);
        rsq.bindLong(2, songId);
        final RoomDatabase db = database;
        db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, rsq, false, null);
        try {
            final int result;
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            } else {
                result = 0;
            }
            return result;
        } finally {
            cursor.close();
            rsq.release();
        }
    }

    /**
     * Inserts all playlists in one transaction and returns their row ids in input order. Under
     * INSERT OR REPLACE, a playlist whose id already exists replaces that row, and an id of 0 is
     * sent as NULL.
     */
    public final long[] insertPlaylists(final PlaylistEntity... playlists) {
        final RoomDatabase db = database;
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            final long[] result = insertPlaylistAdapter.insertAndReturnIdsArray(playlists);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts all entries in one transaction. Under INSERT OR IGNORE, an entry that violates a
     * constraint is skipped without error, and the method returns nothing that shows which rows
     * were stored.
     */
    public final void insertDetails(final SongEntity... details) {
        final RoomDatabase db = database;
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            insertDetailAdapter.insert(details);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets the sortOrder of one entry row by its id. The order goes to parameter 1 (SET) and the
     * id to parameter 2 (WHERE), matching the SQL of kind 3.
     */
    public final void updateDetailSortOrder(final int order, final long id) {
        final RoomDatabase db = database;
        db.assertNotSuspendingTransaction();
        final SharedSQLiteStatement ss = updateDetailSortOrderStatement;
        // acquire hands out the shared compiled statement, which must be released in the outer
        // finally so later calls can reuse it.
        final SupportSQLiteStatement ssql = ss.acquire();
        ssql.bindLong(1, order);
        ssql.bindLong(2, id);
        try {
            db.beginTransaction();
            try {
                ssql.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            ss.release(ssql);
        }
    }

    /**
     * Deletes every entry of songId from the playlist, repeated entries included, in one
     * transaction.
     */
    public final void removePlaylistSong(final long playlistId, final long songId) {
        final RoomDatabase db = database;
        db.assertNotSuspendingTransaction();
        final SharedSQLiteStatement ss = deleteDetailBySongStatement;
        final SupportSQLiteStatement ssql = ss.acquire();
        ssql.bindLong(1, playlistId);
        ssql.bindLong(2, songId);
        try {
            db.beginTransaction();
            try {
                ssql.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            ss.release(ssql);
        }
    }

    /**
     * Sets one playlist's sortOrder by id, using the same acquire, bind, transaction and release
     * steps as updateDetailSortOrder.
     */
    public final void updatePlaylistSortOrder(final int order, final long id) {
        final RoomDatabase db = database;
        db.assertNotSuspendingTransaction();
        final SharedSQLiteStatement ss = updatePlaylistSortOrderStatement;
        final SupportSQLiteStatement ssql = ss.acquire();
        ssql.bindLong(1, order);
        ssql.bindLong(2, id);
        try {
            db.beginTransaction();
            try {
                ssql.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            ss.release(ssql);
        }
    }
}
