/*
 * Renames the playlist with the stored id to the current text of the field when a dialog button is
 * pressed. It runs Room's shared update statement inside a transaction. A name already used by
 * another playlist breaks the unique index and raises a constraint error. In that case the method
 * returns quietly. An event string is posted on the default EventBus only after a successful
 * update.
 */
package app.playlist;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.playlist.db.PlaylistDao;
import org.greenrobot.eventbus.EventBus;
import mp3.music.download.player.music.search.db.AppDatabase;

public final class PlaylistRenameListener implements DialogInterface.OnClickListener {
  public final FragmentActivity activity;
  public final long playlistId;
  public final EditText theText;

  public PlaylistRenameListener(EditText theText, FragmentActivity activity, long playlistId) {
    this.theText = theText;
    this.activity = activity;
    this.playlistId = playlistId;
  }

  @Override  // android.content.DialogInterface$OnClickListener
  public final void onClick(DialogInterface dialog, int which) {
    // The field's current text is used exactly as typed, without trimming, so an empty string is
    // bound as it is.
    String s = this.theText.getText().toString();
    PlaylistDao dao = AppDatabase.getInstance(this.activity).playlistDao();
    RoomDatabase database = dao.database;
    database.assertNotSuspendingTransaction();
    SharedSQLiteStatement renameStatement = dao.updatePlaylistNameStatement;
    SupportSQLiteStatement statement = renameStatement.acquire();
    // Parameter 1 is bound as SQL NULL when s is null, otherwise as the text.
    if(s == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, s);
    }
    // The playlist id fills parameter 2, the row selector.
    statement.bindLong(2, this.playlistId);
    try {
      database.beginTransaction();
      try {
        statement.executeUpdateDelete();
        // Without this flag, endTransaction rolls back the rename.
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } catch (SQLiteConstraintException e) {
      // The playlist keeps its old name when another playlist already has the new one.
      return;
    } finally {
      // The finally still runs when the catch returns early, so the statement is released on every
      // path.
      renameStatement.release(statement);
    }
    // Reached only after a successful update, so a rejected rename posts nothing.
    EventBus.getDefault().post("playslschnged");
  }
}
