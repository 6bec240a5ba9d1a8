/*
 * Gives Room per-entity delete or update SQL: kind 0 deletes a playlist entry by id, and other
 * kinds overwrite a whole playlist row. Room compiles createQuery and calls bind for each entity,
 * so the bind indexes must match the query of the same kind.
 */
package app.playlist.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.PlaylistEntity;
import entity.SongEntity;

public final class PlaylistUpdateAdapter extends EntityDeletionOrUpdateAdapter {

    public final int kind;

    public PlaylistUpdateAdapter(final RoomDatabase database, final int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        return switch (kind) {
            case 0 -> "DELETE FROM `t_mu_plst_det` WHERE `id` = ?";
            // UPDATE OR IGNORE skips a row whose update would break a constraint, rather than
            // failing the whole batch.
            default ->
                "UPDATE OR IGNORE `t_mu_plst` SET `id` = ?,`playlistName` = ?,`sortOrder` = ?,`item_count` = ? WHERE `id` = ?";
        };
    }

    @Override
    public final void bind(final SupportSQLiteStatement stmt, final Object value) {
        switch (this.kind) {
            case 0:
                stmt.bindLong(1, ((SongEntity) value).id);
                break;
            default:
                final PlaylistEntity playlist = (PlaylistEntity) value;
                // The id is bound both as the new value (1) and in the WHERE clause (5), so the
                // row keeps its key.
                stmt.bindLong(1, playlist.id);
                final String name = playlist.playlistName;
                if (name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, name);
                }
                stmt.bindLong(3, playlist.sortOrder);
                stmt.bindLong(4, playlist.itemCount);
                stmt.bindLong(5, playlist.id);
                break;
        }
    }
}
