/*
 * Receives MediaStore audio track ids and an operation code from the starting intent, and resolves
 * the ids to absolute paths of files that still exist on disk. It then runs the operation. Code
 * 501 opens a rename dialog for the first path. Code 502 deletes the tracks: on API 30 and up it
 * sends a system delete request through deleteLauncher, and on older versions it shows a
 * confirmation dialog listing the track titles. When access to a document tree is granted (request
 * 818), the grant is saved and made persistable, and the same operation runs again. onDestroy
 * flags an unfinished DeleteTracksTask as cancelled.
 */
package mp3.music.download.player.music.search.activity;

import app.background.ConfigHolder;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;

import app.media.MediaStoreUtils;
import app.media.AppUtils;

import app.playback.binder.ShowDialogTask;
import app.playback.binder.DialogClickListener;
import app.playback.binder.RenameFileListener;
import app.playback.binder.DeleteTracksTask;
import app.playback.binder.TouchDismissListener;

import app.dispatch.ActionDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import mp3.music.download.player.music.search.R;

import org.apache.commons.io.FilenameUtils;

public class fayalaccessaudio extends AppCompatActivity {
    public static final int NONE = 0;
    /**
     * Taken from the "oprtn" extra. Only 501 (rename) and 502 (delete) do anything; NONE and any
     * other value fall through to the default branch.
     */
    public int operation = NONE;
    public ConfigHolder storageHelper;
    /**
     * Read only in onDestroy. There it is marked cancelled and dropped unless its status field
     * equals 3.
     */
    public DeleteTracksTask pendingTask;
    /**
     * Absolute paths of existing files for trackIds, in cursor order. It stays null when the query
     * gives no cursor or no rows.
     */
    public ArrayList paths;
    public long[] trackIds;
    /**
     * The first entry of paths. The pre-API-30 delete branch uses it to decide between direct file
     * access and a DocumentFile lookup.
     */
    public String path;

    /**
     * Registered in a field initializer, so it is in place before the activity is created, as
     * registerForActivityResult requires. The system delete dialog's outcome goes to
     * ActionDispatcher with code 8, not to onActivityResult.
     */
    public final ActivityResultLauncher deleteLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(), new ActionDispatcher(8, this));

    /**
     * Pre-fills the edit field with the file name minus its extension. For
     * "/sdcard/Music/song.mp3", fileName is "song.mp3", ext is "mp3", and the field shows "song".
     * A name with no dot keeps ext null and is shown whole.
     */
    public final void showRenameDialog(fayalaccessaudio activity, String filePath, boolean useDocumentFile) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(activity);

        EditText et = new EditText(activity);
        String fileName = FilenameUtils.getName(filePath);
        String ext = FilenameUtils.indexOfExtension(filePath) < 0 ? null : FilenameUtils.getExtension(filePath);
        if (ext != null) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        et.setText(fileName);

        dlg.setTitle(getString(R.string.rename));
        dlg.setView(et);
        // The extension is handed to RenameFileListener separately from the edited base name,
        // together with the flag that selects the DocumentFile route.
        dlg.setPositiveButton(getString(android.R.string.ok), new RenameFileListener(this, et, filePath, useDocumentFile, ext, activity, 0));
        dlg.setNegativeButton(getString(android.R.string.cancel), new DialogClickListener(this, 2));
        dlg.show();
    }

    public final void performOperation(int operationCode) {
        switch (operationCode) {
            default:
                return;

            // SHOW RENAME DIALOG
            case 501: {
                String act = (String) paths.get(0);
                // Requires paths to be non-empty, which onCreate checks before it calls here.
                String path = (String) paths.get(0);
                // A path on external storage is renamed directly (false). Otherwise a DocumentFile
                // must be found through a registered storageHelper (true).
                boolean inStorage = AppUtils.isInExternalStorage(path);
                // DOCUMENTFILE CASE FOR CLASSIC SAF
                if (inStorage) {
                    showRenameDialog(this, path, false);
                } else if (storageHelper.isRegistered()) {
                    DocumentFile innerDocument = storageHelper.findDocumentFile(new File(path));
                    if (innerDocument != null) {
                        showRenameDialog(this, path, true);
                    } else {
                        // Neither direct access nor a matching document is available, so the
                        // ShowDialogTask fallback is posted to the UI thread instead of a rename
                        // dialog.
                        runOnUiThread(new ShowDialogTask(this, 0));
                    }
                } else {
                    runOnUiThread(new ShowDialogTask(this, 0));
                }

                return;
            }

            // SHOW DELETE DIALOG
            case 502: {
                // SCOPED STORAGE (API 30+): ASK THE SYSTEM TO DELETE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Each track id becomes a content URI under the external audio collection. For
                    // example, id 42 is appended to EXTERNAL_CONTENT_URI as its last path segment.
                    ArrayList<Uri> urisToModify = new ArrayList<>();
                    Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    long[] ids = trackIds;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        for (int i = 0; i < ids.length; i++) {
                            urisToModify.add(ContentUris.withAppendedId(collection, ids[i]));
                        }
                        // The request is launched only when there is at least one URI. The system
                        // shows its own confirmation and does the deletion itself.
                        if (!urisToModify.isEmpty()) {
                            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), urisToModify);
                            IntentSender sender = pi.getIntentSender();

                            IntentSenderRequest req = new IntentSenderRequest
                                    .Builder(sender)
                                    .setFillInIntent(null)
                                    .setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION, 0)
                                    .build();

                            deleteLauncher.launch(req);
                        }
                    }
                }
                // DELETE FOR API <=29
                else {
                    // Files outside external storage need a DocumentFile. If none is found, the
                    // fallback dialog is posted and no delete dialog appears.
                    boolean inStorage = AppUtils.isInExternalStorage(path);
                    // DOCUMENTFILE CASE FOR CLASSIC SAF
                    if (!inStorage) {
                        DocumentFile innerDocument = storageHelper.findDocumentFile(new File(path));
                        if (innerDocument == null) {
                            runOnUiThread(new ShowDialogTask(this, 0));
                            return;
                        }
                    }
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                    int musicCount = 0;
                    dlg.setTitle(getString(R.string.delete));
                    String msgDialog = getString(R.string.delete_desc);
                    String messages = null;

                    long[] ids = trackIds;
                    String[] proProjection = MediaStoreUtils.songProjection;


                    try {
                        if (ids != null) {
                            if (ids.length >= 1) {
                                Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                String filez = this.getString(R.string.tracks);
                                String[] selectionArgs = {"title"};
                                // Builds an inline id list. The ids {3, 7, 12} give "_id IN
                                // (3,7,12)". The values are longs, so they go straight into the
                                // SQL text.
                                StringBuilder selection = new StringBuilder();
                                selection.append("_id IN (");

                                for (int i = 0; i < ids.length; i++) {
                                    selection.append(ids[i]);
                                    if (i < ids.length - 1) {
                                        selection.append(",");
                                    }
                                }
                                selection.append(")");

                                // The array named selectionArgs is passed in the third argument
                                // position. Its one entry is "title", and column 0 of each row is
                                // read below as the listed text.
                                Cursor cursorObj = MediaStoreUtils.query(this, collection, selectionArgs, selection.toString(), null, null);
                                if (cursorObj != null && cursorObj.moveToFirst()) {
                                    int pre = cursorObj.getCount();
                                    StringBuilder texto = new StringBuilder();
                                    // A count prefix is added only for more than one row, for
                                    // example "(3 tracks)", using the R.string.tracks text.
                                    if (pre > 1)
                                        texto.append("(" + pre + " " + filez + ")");
                                    texto.append(System.lineSeparator());

                                    // Each row adds a new line and then a running number and the
                                    // column 0 text, giving "1.First", "2.Second", and so on.
                                    for (int i = 0; i < pre; i++) {
                                        texto.append(System.lineSeparator());
                                        texto.append(++musicCount + "." + cursorObj.getString(0));
                                        cursorObj.moveToNext();
                                    }
                                    cursorObj.close();
                                    messages = texto.toString();
                                } else {
                                    messages = "";
                                }
                            }
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                        messages = "";
                    }

                    // The dialog cannot be dismissed with back or an outside tap, so it closes
                    // only through OK or Cancel. These are handled by DialogClickListener codes 0
                    // and 1.
                    dlg.setCancelable(false);
                    // delete_desc is used as a format string, and the built list fills its
                    // placeholder.
                    messages = String.format(msgDialog, messages);
                    dlg.setMessage(messages);
                    dlg.setPositiveButton(getString(android.R.string.ok), new DialogClickListener(this, 0));
                    dlg.setNegativeButton(getString(android.R.string.cancel), new DialogClickListener(this, 1));
                    dlg.show();
                }

                return;
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK closes this screen; an OK result still goes on to the
        // request code handling below.
        if (resultCode != RESULT_OK) {
            finish();
        }

        // -1 is the value of RESULT_OK, so this branch runs only for successful results that carry
        // data.
        if (resultCode == -1 && data != null) {
            switch (requestCode) {
                // SAF TREE ACCESS RESULT
                case 818: {
                    Uri sdTreeUri = data.getData();
                    Objects.toString(sdTreeUri);

                    // The tree grant is stored through storageHelper and made persistable for read
                    // and write, so it remains valid across restarts.
                    storageHelper.savePermissionUri(data);
                    getContentResolver().takePersistableUriPermission(
                            sdTreeUri,
                            (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

                    // Retries the same rename or delete now that the tree is accessible.
                    performOperation(operation);
                    break;
                }
            }
        }


        // Called last, so the base class still receives every result, including non-OK ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        PreferenceManager.getDefaultSharedPreferences(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_fayalacess);
        // Touches on the root layout are handled by TouchDismissListener with mode 1.
        findViewById(R.id.layout).setOnTouchListener(new TouchDismissListener(this, 1));

        storageHelper = new ConfigHolder(this, 12);
        Intent inc = getIntent();
        // The starting intent must carry extras; the next lines read from the bundle without
        // checking it.
        Bundle raw = inc.getExtras();

        trackIds = raw.getLongArray(AppUtils.ITEMS_KEY);
        operation = raw.getInt("oprtn");

        // Without track ids the activity does nothing further and stays open.
        if (trackIds == null || trackIds.length < 1) {
            return;
        }

        String[] dataColm = MediaStoreUtils.songProjection;
        ArrayList<String> data = null;

        long[] ids = trackIds;
        if (ids.length >= 1) {
            Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // Only the _data column is requested; it is read by name below.
            String[] selectionArgs = new String[]{"_data"};
            Cursor cursor;
            StringBuilder selection = new StringBuilder();
            selection.append("_id IN (");
            for (int i = 0; i < ids.length; i++) {
                selection.append(ids[i]);
                if (i < ids.length - 1) {
                    selection.append(",");
                }
            }
            selection.append(")");
            cursor = MediaStoreUtils.query(this, collection, selectionArgs, selection.toString(), null, null);
            if (cursor != null) {
                ArrayList<String> found = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    int pre = cursor.getCount();
                    for (int i = 0; i < pre; i++) {
                        try {
                            // Rows whose path no longer exists, or whose read throws, are skipped.
                            // For example, 3 ids with one file removed from disk give a paths list
                            // of size 2.
                            File f = new File(cursor.getString(cursor.getColumnIndex("_data")));
                            if (f.exists()) {
                                found.add(f.getAbsolutePath());
                            }
                        } catch (Exception p) {
                            p.printStackTrace();
                        }
                        cursor.moveToNext();

                    }
                    cursor.close();
                    data = found;
                }

            }
        }

        this.paths = data;

        // If no file survived the check, no operation runs.
        if (paths == null || paths.isEmpty()) {
            return;
        }
        path = (String) paths.get(0);
        performOperation(operation);
    }


    @Override
    public final void onDestroy() {
        // Flags the task so it can stop, then drops the reference before the activity is torn
        // down.
        if (pendingTask != null && pendingTask.status != 3) {
            pendingTask.cancelled = true;
            pendingTask = null;
        }
        super.onDestroy();

    }


}
