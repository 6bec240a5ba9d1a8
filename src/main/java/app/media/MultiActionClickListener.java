/*
 * Handles a dialog choice for one of several actions selected by kind: setting a file as ringtone
 * (0), deleting files and their video rows (1), acting on a playlist picker (2), deleting
 * playlists by id (3), or choosing a video audio track (any other kind). The two constructors fill
 * data1 and data2 differently, and each branch casts them to the types it expects, so a listener
 * must be built with the constructor and payload its kind reads.
 */
package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.room.RoomDatabase;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import org.greenrobot.eventbus.EventBus;
import app.playback.binder.DeleteTracksTask;
import app.playback.binder.ShowDialogTask;
import app.playlist.PlaylistHelper;
import app.playlist.PlaylistPickerTask;
import tracks.AudioTrackItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.fayalaccessvideo;
import mp3.music.download.player.music.search.db.AppDatabase;
import mp3.music.download.player.music.search.vid.VideoActivity;

public final class MultiActionClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object data1;
    public final Object data2;

    /**
     * The context goes into data1 and the serializable value into data2; kind 0 reads a File and
     * kind 3 a long[] of playlist ids from data2.
     */
    public MultiActionClickListener(Context activity, Serializable serializable, int kind) {
        this.kind = kind;
        this.data1 = activity;
        this.data2 = serializable;
    }

    public final void onClick(DialogInterface dListener, int which) {
        int index = 0;
        Object data = this.data1;
        Object data2 = this.data2;
        switch (kind) {
            case 0:
                Context C = (Context) data;
                // Kind 0 does nothing when the write-settings check fails.
                if (MediaStoreUtils.ensureWriteSettings(C)) {
                    ContentValues contentValues = new ContentValues();
                    File _data = (File) data2;
                    contentValues.put("title", _data.getName());
                    String extension = "audio/*";
                    try {
                        String extension1 = MimeTypeMap.getFileExtensionFromUrl(_data.getAbsolutePath());
                        if (extension1 != null) {
                            extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension1);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    contentValues.put("mime_type", extension);
                    contentValues.put("is_ringtone", true);
                    // From API 29 a new media row is inserted and the file's bytes are copied into
                    // it through the resolver; older versions point the row's _data column at the
                    // file instead. Type 1 is RingtoneManager.TYPE_RINGTONE in both paths.
                    if (Build.VERSION.SDK_INT >= 29) {
                        Uri ringtoneInsertionPoint = C.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
                        try (OutputStream out = C.getContentResolver().openOutputStream(ringtoneInsertionPoint)) {
                            // The whole file is read into one array sized from its length, so a 5
                            // MB file needs a 5 MB buffer.
                            int length = (int) _data.length();
                            byte[] buffer = new byte[length];
                            try {
                                BufferedInputStream bufferedInputStream1 = new BufferedInputStream(new FileInputStream(_data));
                                bufferedInputStream1.read(buffer, 0, length);
                                bufferedInputStream1.close();
                                out.write(buffer);
                                out.close();
                                out.flush();
                            } catch (IOException e) {
                                // A copy failure returns before the ringtone is set and before the
                                // toast.
                                return;
                            }
                        } catch (Exception e) {
                            return;
                        }
                        RingtoneManager.setActualDefaultRingtoneUri(C, 1, ringtoneInsertionPoint);
                    } else {
                        contentValues.put("_data", _data.getAbsolutePath());
                        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(_data.getAbsolutePath());
                        // Any existing row for the same path is removed first so the insert does
                        // not leave two entries for one file.
                        C.getContentResolver().delete(contentUri, "_data=?", new String[]{_data.getAbsolutePath()});
                        RingtoneManager.setActualDefaultRingtoneUri(C, 1, C.getContentResolver().insert(contentUri, contentValues));
                    }
                    try {
                        Toast.makeText(C, String.format(Locale.getDefault(), C.getString(R.string.ringtone_set), _data.getName()), Toast.LENGTH_SHORT).show();
                        return;
                    } catch (Exception E_g) {
                        E_g.printStackTrace();
                        return;
                    }
                }
                return;
            case 1:
                // Kind 1 walks the path list: paths under external storage are deleted with
                // File.delete and their video row is removed only when that succeeds; other paths
                // go through the activity's storage helper when it is registered and can find a
                // document for them.
                Iterator it = ((ArrayList) data).iterator();
                fayalaccessvideo accessActivity;
                String filesToDelete;
                while (true) {
                    // After the last path it posts filedel on the event bus and finishes the
                    // activity.
                    if (!it.hasNext()) {
                        EventBus.getDefault().post("filedel");
                        accessActivity = (fayalaccessvideo) data2;
                        accessActivity.finish();
                        return;
                    }
                    filesToDelete = (String) it.next();
                    accessActivity = (fayalaccessvideo) data2;
                    if (AppUtils.isInExternalStorage(filesToDelete)) {
                        try {
                            File file = new File(filesToDelete);
                            if (file.delete()) {
                                accessActivity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{filesToDelete});
                            }
                        } catch (Exception E_g20) {
                            E_g20.printStackTrace();
                        }
                    } else if (!accessActivity.storageHelper.isRegistered() || accessActivity.storageHelper.findDocumentFile(new File(filesToDelete)) == null) {
                        // The first path the helper cannot reach stops the loop, and later paths
                        // are left untouched.
                        break;
                    } else {
                        try {
                            File file2 = new File(filesToDelete);
                            accessActivity.storageHelper.findDocumentFile(file2).delete();
                            accessActivity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{filesToDelete});
                        } catch (Exception E_g2) {
                            E_g2.printStackTrace();
                        }
                    }
                }
                // That path is stored on the activity for the dialog run on the UI thread, and
                // filedel is still posted for deletions made before it; the activity stays open.
                accessActivity.path = filesToDelete;
                accessActivity.runOnUiThread(new ShowDialogTask(accessActivity, 1));
                EventBus.getDefault().post("filedel");
                return;
            case 2:
                PlaylistPickerTask pickerTask = (PlaylistPickerTask) data2;
                // Position 0 creates a playlist from the picker's ids; any other position starts a
                // DeleteTracksTask with this listener and the position, but only while the picker
                // has a context.
                if (which == 0) {
                    PlaylistHelper.createPlaylist(pickerTask.context, pickerTask.ids);
                } else if (pickerTask.context != null) {
                    new DeleteTracksTask(this, which).execute(null);
                }
                break;
            case 3:
                // Kind 3 builds one placeholder per id, so ids {4, 9} give IN(?,?) with 4 bound to
                // argument 1 and 9 to argument 2; a null array gets one placeholder bound to NULL,
                // which matches no row.
                RoomDatabase PC = AppDatabase.getInstance((Context) data).playlistDao().database;
                PC.assertNotSuspendingTransaction();
                StringBuilder StringB = StringUtil.newStringBuilder();
                StringB.append("DELETE FROM t_mu_plst WHERE id IN(");
                long[] values = (long[]) data2;
                StringUtil.appendPlaceholders(StringB, values == null ? 1 : values.length);
                StringB.append(")");
                SupportSQLiteStatement CPSSQL = PC.compileStatement(StringB.toString());
                if (values == null) {
                    CPSSQL.bindNull(1);
                } else {
                    int length1 = values.length;
                    int argIndex = 1;
                    while (index < length1) {
                        CPSSQL.bindLong(argIndex, values[index]);
                        argIndex++;
                        index++;
                    }
                }
                // endTransaction in finally commits only when setTransactionSuccessful was reached
                // and rolls back if executeUpdateDelete throws; listeners are told only after a
                // commit.
                PC.beginTransaction();
                try {
                    CPSSQL.executeUpdateDelete();
                    PC.setTransactionSuccessful();
                } finally {
                    PC.endTransaction();
                }
                EventBus.getDefault().post("playslschnged");
                return;
            default:
                // Default kind: which indexes the track list, and the player receives the chosen
                // item's index field rather than the list position.
                ArrayList tracks = (ArrayList) data;
                int which2 = ((AudioTrackItem) tracks.get(which)).index;
                VideoActivity activity = (VideoActivity) data2;
                activity.selectAudioTrack(which2);
                SharedPreferences PU = activity.localPrefs;
                if (PU != null) {
                    SharedPreferences.Editor PE = PU.edit();
                    // The choice is saved per file by appending audio_track to the path, e.g.
                    // /x/a.mkv gives key /x/a.mkvaudio_track; apply writes in the background, and
                    // without prefs the track is still switched but not saved.
                    PE.putInt(activity.currentPath + "audio_track", which2);
                    PE.apply();
                }
                activity.videoView.refresh();
                dListener.dismiss();
                break;
        }
    }

    /**
     * The list goes into data1 and the owner into data2; kind 1 expects String paths with a
     * fayalaccessvideo owner, the default kind AudioTrackItem entries with a VideoActivity.
     */
    public MultiActionClickListener(Object owner, ArrayList list, int kind) {
        this.kind = kind;
        this.data2 = owner;
        this.data1 = list;
    }
}
