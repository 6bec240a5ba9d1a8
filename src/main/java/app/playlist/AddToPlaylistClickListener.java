/*
 * Dialog click handler that stores a context, a text field and an id array, then starts a
 * BackgroundTask that receives this listener.
 */
package app.playlist;

import background.BackgroundTask;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

public final class AddToPlaylistClickListener implements DialogInterface.OnClickListener {
  public final Context context;
  public final EditText editText;
  /**
   * Stored only, so that the task can read it through the listener.
   */
  public final long[] ids;

  public AddToPlaylistClickListener(Context context, EditText editText, long[] ids) {
    this.context = context;
    this.editText = editText;
    this.ids = ids;
  }

  /**
   * The which argument is ignored, so every button wired to this listener starts the same task.
   */
  @Override  // android.content.DialogInterface$OnClickListener
  public final void onClick(DialogInterface dialog, int which) {
    // 15 selects the action the task runs for this listener
    new BackgroundTask(15, this).execute(null);
  }
}
