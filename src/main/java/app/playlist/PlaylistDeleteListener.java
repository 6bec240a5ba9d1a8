/*
 * Deletes the playlist with the stored id when a dialog button is pressed. It runs Room's shared
 * delete statement inside a transaction on the calling thread, then posts a string event on the
 * default EventBus.
 */
package app.playlist;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.playlist.db.PlaylistDao;
import org.greenrobot.eventbus.EventBus;
import mp3.music.download.player.music.search.db.AppDatabase;

public final class PlaylistDeleteListener implements DialogInterface.OnClickListener {
  public final FragmentActivity activity;
  public final long playlistId;

  public PlaylistDeleteListener(FragmentActivity activity, long playlistId) {
    this.activity = activity;
    this.playlistId = playlistId;
  }

  @Override  // android.content.DialogInterface$OnClickListener
  public final void onClick(DialogInterface dialog, int which) {
    PlaylistDao dao = AppDatabase.getInstance(this.activity).playlistDao();
    RoomDatabase database = dao.database;
    // Room throws here if the call happens inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    SharedSQLiteStatement deleteStatement = dao.deletePlaylistStatement;
    // Every acquire is paired with the release in the outer finally, so the shared statement is
    // returned even if the update throws.
    SupportSQLiteStatement statement = deleteStatement.acquire();
    // The id fills the statement's only parameter.
    statement.bindLong(1, this.playlistId);
    try {
      database.beginTransaction();
      try {
        statement.executeUpdateDelete();
        // Without this flag, endTransaction rolls back the delete.
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      deleteStatement.release(statement);
    }
    // Reached only if nothing was thrown, so a failed delete posts no event.
    EventBus.getDefault().post("playslschnged");
  }
}
