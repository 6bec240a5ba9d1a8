/*
 * Gives Room the insert SQL and parameter binding for either a playlist or a playlist entry,
 * chosen by kind. Room's EntityInsertionAdapter compiles createQuery and calls bind once per
 * entity, so the bind indexes must follow the column list of the same kind.
 */
package app.playlist.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.PlaylistEntity;
import entity.SongEntity;

public final class PlaylistInsertAdapter extends EntityInsertionAdapter {

    /**
     * A kind of 0 selects t_mu_plst, and every other value selects t_mu_plst_det.
     */
    public final int kind;

    public PlaylistInsertAdapter(final RoomDatabase database, final int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        return switch (kind) {
            case 0 ->
                 "INSERT OR REPLACE INTO `t_mu_plst` (`id`,`playlistName`,`sortOrder`,`item_count`) VALUES (nullif(?, 0),?,?,?)";
            default ->
                 "INSERT OR IGNORE INTO `t_mu_plst_det` (`id`,`playlist_id`,`song_id`,`duration`,`album_id`,`artist`,`path`,`title`,`sortOrder`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
        };
    }

    @Override
    public final void bind(final SupportSQLiteStatement stmt, final Object value) {
        // The cast must match the kind: a PlaylistEntity for kind 0 and a SongEntity otherwise, or
        // a ClassCastException is thrown.
        switch (this.kind) {
            case 0:
                final PlaylistEntity playlist = (PlaylistEntity) value;
                stmt.bindLong(1, playlist.id);
                final String name = playlist.playlistName;
                if (name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, name);
                }
                stmt.bindLong(3, playlist.sortOrder);
                stmt.bindLong(4, playlist.itemCount);
                break;
            default:
                final SongEntity detail = (SongEntity) value;
                stmt.bindLong(1, detail.id);
                stmt.bindLong(2, detail.playlistId);
                stmt.bindLong(3, detail.songId);
                stmt.bindLong(4, detail.duration);
                stmt.bindLong(5, detail.albumId);
                // Indexes 6 to 8 follow the column list (artist, path, title), not the order of
                // the SongEntity constructor arguments.
                final String artist = detail.artist;
                if (artist == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, artist);
                }
                final String path = detail.path;
                if (path == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, path);
                }
                final String title = detail.title;
                if (title == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, title);
                }
                stmt.bindLong(9, detail.sortOrder);
                break;
        }
    }
}
