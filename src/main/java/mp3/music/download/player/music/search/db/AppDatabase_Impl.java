/*
 * Builds the concrete Room database for the playlist schema. createOpenHelper wraps
 * AppDatabaseOpenHelperDelegate in a RoomOpenHelper and passes it to the configured SQLite helper
 * factory. createInvalidationTracker watches the two playlist tables, and playlistDao lazily
 * builds one shared DAO. The public static accessors and the widened
 * internalInitInvalidationTracker give that delegate, which sits in another package, access to
 * RoomDatabase's protected callback list, database field and tracker start. clearAllTables empties
 * both tables in a single transaction and then compacts the file.
 */
package mp3.music.download.player.music.search.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;

import app.playlist.AppDatabaseOpenHelperDelegate;
import app.playlist.db.PlaylistDao;

/**
 * What room-compiler would generate for AppDatabase (Room 2.6.1 API), written by hand; Room loads
 * it by name. The schema lives in AppDatabaseOpenHelperDelegate.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so the double-checked locking in playlistDao never hands another thread a
     * half-built DAO.
     */
    private volatile PlaylistDao playlistDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The same string is passed as both the identity hash and the legacy hash. RoomOpenHelper
        // checks it against the hash stored in the database file when the file is opened.
        RoomOpenHelper callback = new RoomOpenHelper(config, new AppDatabaseOpenHelperDelegate(this),
                "e1c7babda4c8f69a0c69d6ea334447c3", "e1c7babda4c8f69a0c69d6ea334447c3");
        SupportSQLiteOpenHelper.Configuration sqliteConfig =
                SupportSQLiteOpenHelper.Configuration.builder(config.context)
                        .name(config.name).callback(callback).build();
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The empty maps mean there are no shadow tables and no views. Only queries on these two
        // table names get change notifications.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "t_mu_plst", "t_mu_plst_det");
    }

    @Override
    public void clearAllTables() {
        // Room skips this check when allowMainThreadQueries was set, as AppDatabase's builder
        // does.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            // Foreign keys are switched off for the deletes and checked again afterwards.
            db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            // With foreign-key checks deferred until commit, the order of these two deletes does
            // not matter.
            db.execSQL("DELETE FROM `t_mu_plst`");
            db.execSQL("DELETE FROM `t_mu_plst_det`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // Runs after the transaction has ended, so the write-ahead log is flushed into the
            // main file. The returned cursor is closed at once.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction
            // is still open.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public PlaylistDao playlistDao() {
        if (playlistDao == null) {
            synchronized (this) {
                if (playlistDao == null) {
                    playlistDao = new PlaylistDao(this);
                }
            }
        }
        return playlistDao;
    }

    /**
     * Widened from protected so the open-helper delegate in app.playlist can start the tracker.
     */
    @Override
    public void internalInitInvalidationTracker(SupportSQLiteDatabase db) {
        super.internalInitInvalidationTracker(db);
    }

    // The delegate lives in another package; these reach RoomDatabase's protected fields for it.
    public static List getDropCallbacks(AppDatabase_Impl database) {
        // getDropCallbacks, getCreateCallbacks and getOpenCallbacks all return the same mCallbacks
        // list.
        return database.mCallbacks;
    }

    public static List getCreateCallbacks(AppDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List getOpenCallbacks(AppDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static void attachDatabase(AppDatabase_Impl database, SupportSQLiteDatabase db) {
        database.mDatabase = db;
    }
}
