/*
 * In the background it calls PlaylistHelper.init with the context. Afterwards it loads the
 * playlists and shows a dialog that lists a new-playlist entry first, followed by each playlist's
 * name. A cancel button and an item click handler are attached. The handler receives this task,
 * which holds the ids, together with the loaded list.
 */
package app.playlist;

import asynctask.BaseAsyncTask;
import app.media.DialogClickListener;
import app.media.MultiActionClickListener;
import entity.PlaylistEntity;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.db.AppDatabase;

public final class PlaylistPickerTask extends BaseAsyncTask {
  public final Context context;
  public final long[] ids;

  public PlaylistPickerTask(Context context, long[] ids) {
    this.context = context;
    this.ids = ids;
  }

  @Override  // app.background.BackgroundTask
  public final Object doInBackground(Object[] params) {
    PlaylistHelper.init(this.context);
    return null;
  }

  @Override  // app.background.BackgroundTask
  public final void onPostExecute(Object result) {
    Context context = this.context;
    // With no context there is nothing to build a dialog from, so it returns without showing
    // anything.
    if(context == null) {
      return;
    }
    // The query runs here rather than in doInBackground, on the thread that runs onPostExecute.
    ArrayList playlists = AppDatabase.getInstance(context).playlistDao().getPlaylistsWithItemCount();
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.playlist);
    ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.select_dialog_item);
    // The new-playlist entry takes position 0, so list position p shows playlist index p - 1. For
    // example, tapping position 2 names playlists.get(1).
    adapter.add(context.getString(R.string.new_playlist));
    for(int i = 0; i < playlists.size(); ++i) {
      adapter.add(((PlaylistEntity)playlists.get(i)).playlistName);
    }
    builder.setNegativeButton(android.R.string.cancel, new DialogClickListener(8));
    // The handler is given the same list that filled the adapter, so positions stay consistent
    // with the names shown.
    builder.setAdapter(adapter, new MultiActionClickListener(this, playlists, 2));
    builder.show();
  }
}
