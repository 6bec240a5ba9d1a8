package app.playback.binder;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import app.media.AppUtils;
import app.media.MediaStoreUtils;
import app.media.MultiActionClickListener;
import app.playlist.PlaylistPickerTask;
import app.playlist.PlaylistHelper;
import app.playback.service.PlaybackService;
import asynctask.BaseAsyncTask;
import org.greenrobot.eventbus.EventBus;
import entity.PlaylistEntity;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.fayalaccessaudio;

public final class DeleteTracksTask extends BaseAsyncTask {
    public final int mode;
    public int count;
    public final Object owner;

    public DeleteTracksTask(fayalaccessaudio activity) {
        mode = 0;
        owner = activity;
        count = 0;
    }

    /**
     * count is the one-based position of the target playlist in the listener's data1 list;
     * doInBackground reads index count - 1, so a count of 1 picks the first playlist.
     */
    public DeleteTracksTask(MultiActionClickListener action, int count) {
        super();
        mode = 1;
        owner = action;
        this.count = count;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (mode) {
            case 0: {
                fayalaccessaudio activity = (fayalaccessaudio) owner;
                long[] tracksIds = activity.trackIds;
                PlaybackService playbackService = MediaStoreUtils.playbackService;
                // A failure removing tracks from the service is swallowed, so the files are still
                // deleted.
                try {
                    if (playbackService != null) {
                        playbackService.removeTracks(tracksIds);
                    }
                } catch (Exception ex) {
                }
                Iterator iterator = activity.paths.iterator();
                while (iterator.hasNext()) {
                    String path = (String) iterator.next();
                    // Checked before each path. After a cancel the result is true only if at least
                    // one file was already deleted, and the media rows are not removed.
                    if (cancelled) {
                        return count > 0;
                    }
                    // Paths in external storage are deleted with File.delete; a false return is
                    // simply not counted and the loop moves on.
                    if (AppUtils.isInExternalStorage(path)) {
                        try {
                            File file = new File(path);
                            if (file.delete()) {
                                count++;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        continue;
                    }
                    // Deletion stops at the first path that has neither a registered helper nor a
                    // document file. Files deleted before it stay deleted, but the method returns
                    // before the media rows are removed.
                    if (!activity.storageHelper.isRegistered() || activity.storageHelper.findDocumentFile(new File(path)) == null) {
                        // No write access to this file: ask the user and stop deleting
                        activity.path = path;
                        activity.runOnUiThread(new ShowDialogTask(activity, 0));
                        // FALSE makes onPostExecute do nothing, so the activity stays open while
                        // the dialog is shown.
                        return Boolean.FALSE;
                    }
                    try {
                        // The document file is looked up again here; count goes up whatever delete
                        // returns, and only an exception skips the increment.
                        activity.storageHelper.findDocumentFile(new File(path)).delete();
                        count++;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (count > 0) {
                    try {
                        StringBuilder builder = new StringBuilder();
                        // Builds a selection such as _id IN (5,9,12) for ids 5, 9 and 12; a comma
                        // follows every id except the last.
                        builder.append("_id IN (");
                        int i = 0;
                        while (i < activity.trackIds.length) {
                            builder.append(activity.trackIds[i]);
                            if (i < activity.trackIds.length - 1) {
                                builder.append(",");
                            }
                            i++;
                        }
                        builder.append(")");
                        activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, builder.toString(), null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Also reached when no file was deleted, so onPostExecute still finishes the
                // activity in that case.
                return Boolean.TRUE;
            }
            default:
                // data1 must hold an ArrayList of PlaylistEntity, and data2 the PlaylistPickerTask
                // that supplies the context and the song ids.
                PlaylistEntity playlist = ((ArrayList<PlaylistEntity>) ((MultiActionClickListener) owner).data1).get(count - 1);
                PlaylistPickerTask task = (PlaylistPickerTask) ((MultiActionClickListener) owner).data2;
                // Whatever addSongs returns becomes the result that onPostExecute casts to
                // Integer.
                return PlaylistHelper.addSongs(task.context, playlist.id, task.ids);
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        Object object = owner;
        switch (mode) {
            case 0:
                // The result is unboxed here, so in mode 0 it must not be null; only true
                // refreshes and closes the activity.
                if ((Boolean) result) {
                    EventBus.getDefault().post("filedel");
                    fayalaccessaudio activity = (fayalaccessaudio) object;
                    activity.getContentResolver().notifyChange(Uri.parse("content://media"), null);
                    activity.finish();
                    return;
                }
                return;
            default:
                Integer integer = (Integer) result;
                PlaylistPickerTask task = (PlaylistPickerTask) ((MultiActionClickListener) object).data2;
                // No toast or playslschnged event is sent when the context is gone or nothing was
                // added.
                if (task.context != null && integer > 0) {
                    Context context = task.context;
                    // songs_add_playlist is a format string that receives the count, for example 3
                    // for three added songs.
                    Toast.makeText(context, String.format(context.getString(R.string.songs_add_playlist), integer), Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post("playslschnged");
                }
        }
    }

    @Override
    public void onPreExecute() {
    }
}
