package mp3.music.download.player.music.search.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.playlist.db.PlaylistDao;

/**
 * The playlist database (tables t_mu_plst and t_mu_plst_det). AppDatabase_Impl is written by hand
 * as room-compiler would generate it. Callers query on the main thread, so main-thread queries are
 * allowed.
 */
public abstract class AppDatabase extends RoomDatabase {
    /**
     * Volatile, so a thread that skips the lock still sees a fully built database.
     */
    private static volatile AppDatabase instance;

    public abstract PlaylistDao playlistDao();

    /**
     * Double-checked: the lock is taken only while instance is null, so at most one database is
     * built.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context, so the database kept for the whole process holds no
                    // activity alive.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "playlist.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
