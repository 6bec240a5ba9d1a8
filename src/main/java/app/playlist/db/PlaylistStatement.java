/*
 * Keeps one reusable SQL statement per kind for single-row playlist writes. Room's
 * SharedSQLiteStatement compiles createQuery, and PlaylistDao acquires, binds and releases it.
 */
package app.playlist.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class PlaylistStatement extends SharedSQLiteStatement {

    public final int kind;

    public PlaylistStatement(final RoomDatabase database, final int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        return switch (kind) {
            case 0 -> "DELETE FROM t_mu_plst WHERE id = ?";
            // In each UPDATE the new value is parameter 1 and the row id is parameter 2.
            case 1 -> "UPDATE t_mu_plst SET playlistName = ? WHERE id = ?";
            case 2 -> "UPDATE t_mu_plst SET sortOrder = ? WHERE id = ?";
            case 3 -> "UPDATE t_mu_plst_det SET sortOrder = ? WHERE id = ?";
            default -> "DELETE FROM t_mu_plst_det WHERE playlist_id = ? AND song_id=?";
        };
    }
}
