/*
 * Defines and checks the schema for two tables: playlists, and the songs in each playlist. Room
 * calls createAllTables and onCreate for a new file, and onValidateSchema to compare the stored
 * schema with the expected one. It calls dropAllTables on destructive migration and onOpen every
 * time the database opens. Each hook that has callbacks passes the open database to the callbacks
 * registered on the database object that this delegate holds.
 */
package app.playlist;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import mp3.music.download.player.music.search.db.AppDatabase_Impl;

public final class AppDatabaseOpenHelperDelegate extends RoomOpenHelper.Delegate {
  public final AppDatabase_Impl database;

  public AppDatabaseOpenHelperDelegate(AppDatabase_Impl appDatabase) {
    // Schema version 1 is passed to Room, which compares it with the version stored in the file to
    // decide whether a migration is needed.
    super(1);
    this.database = appDatabase;
  }

  @Override  // androidx.room.RoomOpenHelper$Delegate
  public final void createAllTables(SupportSQLiteDatabase db) {
    // sortOrder and item_count are NOT NULL, so every insert must supply them. The id is assigned
    // by AUTOINCREMENT.
    db.execSQL("CREATE TABLE IF NOT EXISTS `t_mu_plst` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistName` TEXT, `sortOrder` INTEGER NOT NULL, `item_count` INTEGER NOT NULL)");
    // The unique index means no two playlists can share a name, and an insert or update with a
    // name that is already taken fails with a constraint error.
    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_t_mu_plst_playlistName` ON `t_mu_plst` (`playlistName`)");
    db.execSQL("CREATE TABLE IF NOT EXISTS `t_mu_plst_det` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlist_id` INTEGER NOT NULL, `song_id` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `album_id` INTEGER NOT NULL, `artist` TEXT, `path` TEXT, `title` TEXT, `sortOrder` INTEGER NOT NULL, FOREIGN KEY(`playlist_id`) REFERENCES `t_mu_plst`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
    // Because of this unique index, a song_id can appear at most once in each playlist.
    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_t_mu_plst_det_playlist_id_song_id` ON `t_mu_plst_det` (`playlist_id`, `song_id`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_t_mu_plst_det_playlist_id` ON `t_mu_plst_det` (`playlist_id`)");
    // Room keeps the schema identity hash here and checks it when the file is opened, so this row
    // must match the entity definitions.
    db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e1c7babda4c8f69a0c69d6ea334447c3')");
  }

  @Override  // androidx.room.RoomOpenHelper$Delegate
  public final void dropAllTables(SupportSQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS `t_mu_plst`");
    db.execSQL("DROP TABLE IF EXISTS `t_mu_plst_det`");
    // The callback list can be null when no callbacks were registered, hence the check before
    // iterating.
    List callbacks = AppDatabase_Impl.getDropCallbacks(this.database);
    if(callbacks != null) {
      for(Object callback: callbacks) {
        ((RoomDatabase.Callback)callback).onDestructiveMigration(db);
      }
    }
  }

  @Override  // androidx.room.RoomOpenHelper$Delegate
  public final void onCreate(SupportSQLiteDatabase db) {
    List callbacks = AppDatabase_Impl.getCreateCallbacks(this.database);
    if(callbacks != null) {
      for(Object callback: callbacks) {
        ((RoomDatabase.Callback)callback).onCreate(db);
      }
    }
  }

  @Override  // androidx.room.RoomOpenHelper$Delegate
  public final void onOpen(SupportSQLiteDatabase db) {
    // The database is attached before anything else runs, so code called from the later steps
    // works on this connection.
    AppDatabase_Impl.attachDatabase(this.database, db);
    db.execSQL("PRAGMA foreign_keys = ON");
    // Starts the invalidation tracker on this connection so that observers hear about changes to
    // these tables.
    this.database.internalInitInvalidationTracker(db);
    List callbacks = AppDatabase_Impl.getOpenCallbacks(this.database);
    if(callbacks != null) {
      for(Object callback: callbacks) {
        ((RoomDatabase.Callback)callback).onOpen(db);
      }
    }
  }

  @Override  // androidx.room.RoomOpenHelper$Delegate
  public final void onPostMigrate(SupportSQLiteDatabase db) {
  }

  @Override  // androidx.room.RoomOpenHelper$Delegate
  public final void onPreMigrate(SupportSQLiteDatabase db) {
    // Removes FTS sync triggers before migration steps alter tables.
    DBUtil.dropFtsSyncTriggers(db);
  }

  @Override  // androidx.room.RoomOpenHelper$Delegate
  public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
    // Column arguments are name, type, notNull, primary key position, default value and
    // created-from. For example, id is notNull with key position 1, and playlistName is nullable
    // with position 0.
    HashMap playlistColumns = new HashMap(4);
    playlistColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
    playlistColumns.put("playlistName", new TableInfo.Column("playlistName", "TEXT", false, 0, null, 1));
    playlistColumns.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0, null, 1));
    playlistColumns.put("item_count", new TableInfo.Column("item_count", "INTEGER", true, 0, null, 1));
    HashSet playlistForeignKeys = new HashSet(0);
    HashSet playlistIndices = new HashSet(1);
    playlistIndices.add(new TableInfo.Index("index_t_mu_plst_playlistName", true, Arrays.asList("playlistName"), Arrays.asList("ASC")));
    TableInfo expectedPlaylist = new TableInfo("t_mu_plst", playlistColumns, playlistForeignKeys, playlistIndices);
    // Reads the schema actually present in the file. The equals check compares the columns,
    // foreign keys and indices.
    TableInfo foundPlaylist = TableInfo.read(db, "t_mu_plst");
    // On a mismatch it returns at once with both descriptions, so the detail table is not checked.
    if(!expectedPlaylist.equals(foundPlaylist)) {
      return new RoomOpenHelper.ValidationResult(false, "t_mu_plst(mp3.music.download.player.music.search.db.model.t_mu_plst).\n Expected:\n" + expectedPlaylist + "\n Found:\n" + foundPlaylist);
    }
    HashMap detailColumns = new HashMap(9);
    detailColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
    detailColumns.put("playlist_id", new TableInfo.Column("playlist_id", "INTEGER", true, 0, null, 1));
    detailColumns.put("song_id", new TableInfo.Column("song_id", "INTEGER", true, 0, null, 1));
    detailColumns.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
    detailColumns.put("album_id", new TableInfo.Column("album_id", "INTEGER", true, 0, null, 1));
    detailColumns.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, 1));
    detailColumns.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
    detailColumns.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
    detailColumns.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0, null, 1));
    HashSet detailForeignKeys = new HashSet(1);
    // The arguments are the referenced table, the on-delete action, the on-update action, then the
    // local and referenced columns. They mirror the CREATE statement's CASCADE and NO ACTION.
    detailForeignKeys.add(new TableInfo.ForeignKey("t_mu_plst", "CASCADE", "NO ACTION", Arrays.asList("playlist_id"), Arrays.asList("id")));
    HashSet detailIndices = new HashSet(2);
    detailIndices.add(new TableInfo.Index("index_t_mu_plst_det_playlist_id_song_id", true, Arrays.asList("playlist_id", "song_id"), Arrays.asList("ASC", "ASC")));
    // The second index is not unique, unlike the composite index above.
    detailIndices.add(new TableInfo.Index("index_t_mu_plst_det_playlist_id", false, Arrays.asList("playlist_id"), Arrays.asList("ASC")));
    TableInfo expectedDetail = new TableInfo("t_mu_plst_det", detailColumns, detailForeignKeys, detailIndices);
    TableInfo foundDetail = TableInfo.read(db, "t_mu_plst_det");
    // The schema is reported valid only when both tables match. Otherwise the result describes the
    // detail table's difference.
    return expectedDetail.equals(foundDetail) ? new RoomOpenHelper.ValidationResult(true, null) : new RoomOpenHelper.ValidationResult(false, "t_mu_plst_det(mp3.music.download.player.music.search.db.model.t_mu_plst_det).\n Expected:\n" + expectedDetail + "\n Found:\n" + foundDetail);
  }
}
