/*
 * Receives absolute video file paths and an operation code from the starting intent, and runs the
 * operation on them. Code 501 opens a rename dialog for the first path. Code 502 deletes: on API
 * 30 and up it looks up the video ids for the paths in MediaStore and sends a system delete
 * request through deleteLauncher. On older versions it shows a dialog listing the file names,
 * whose OK button hands the whole path list to MultiActionClickListener. After a document tree
 * grant (request 818), the grant is saved and persisted and the operation is retried.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;

import app.media.MultiActionClickListener;
import app.media.AppUtils;

import app.playback.binder.ShowDialogTask;
import app.playback.binder.RenameFileListener;
import app.playback.binder.TouchDismissListener;
import app.playback.binder.DialogFinishListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import mp3.music.download.player.music.search.R;

import org.apache.commons.io.FilenameUtils;

import app.result.LaunchResultHandler;

public class fayalaccessvideo extends AppCompatActivity {
    /**
     * Taken from the "oprtn" extra. Only 501 and 502 act; any other value returns at once.
     */
    public int operation;
    public ConfigHolder storageHelper;
    /**
     * String paths from the "paths" extra, used as given. No existence check is made before an
     * operation runs.
     */
    public ArrayList paths;
    public String path;

    /**
     * Registered as a field so it exists before creation. The outcome of the system delete request
     * goes to LaunchResultHandler with code 5.
     */
    public final ActivityResultLauncher deleteLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(), new LaunchResultHandler(5, this));

    /**
     * The extension is taken from the bare name, so a dot in a folder name cannot count. For
     * "clip.final.mp4", ext is "mp4" and the field shows "clip.final".
     */
    public final void showRenameDialog(fayalaccessvideo activity, String filePath, boolean useDocumentFile) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(activity);

        String fileName = FilenameUtils.getName(filePath);
        String ext = FilenameUtils.indexOfExtension(fileName) < 0 ? null : FilenameUtils.getExtension(fileName);

        dlg.setTitle(getString(R.string.rename));
        LayoutInflater inflater = this.getLayoutInflater();
        // The field comes from the inflated lay_edittext layout. It is inflated with a null root
        // because the dialog becomes its parent.
        View view = inflater.inflate(R.layout.lay_edittext, null);

        EditText playlistName = (EditText)
                view.findViewById(R.id.playlist_name);
        if (ext != null) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        playlistName.setText(fileName);
        dlg.setView(view);

        dlg.setPositiveButton(getString(android.R.string.ok), new RenameFileListener(this, playlistName, filePath, useDocumentFile, ext, activity, 1));
        // Cancel is handled by DialogFinishListener with mode 1.
        dlg.setNegativeButton(getString(android.R.string.cancel), new DialogFinishListener(this, 1));
        dlg.show();
    }

    public final void performOperation(int operationCode) {
        switch (operationCode) {
            default:
                return;

            // SHOW RENAME DIALOG
            case 501: {
                // Requires a non-empty paths list, which onCreate ensures before calling.
                String path = (String) paths.get(0);
                boolean inStorage = AppUtils.isInExternalStorage(path);
                // DOCUMENTFILE CASE FOR CLASSIC SAF
                if (inStorage) {
                    showRenameDialog(this, path, false);

                } else if (storageHelper.isRegistered()) {
                    DocumentFile innerDocument = storageHelper.findDocumentFile(new File(path));
                    if (innerDocument != null) {
                        showRenameDialog(this, path, true);
                    } else {
                        // The path is outside external storage and has no matching document, so
                        // the ShowDialogTask fallback runs instead.
                        runOnUiThread(new ShowDialogTask(this, 1));
                    }
                } else {
                    runOnUiThread(new ShowDialogTask(this, 1));
                }

                break;
            }

            // SHOW DELETE DIALOG
            case 502: {
                // SCOPED STORAGE (API 30+): LOOK UP THE MEDIA IDS, THEN ASK THE SYSTEM TO DELETE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                    long[] ids = null;
                    if ((paths != null) && !paths.isEmpty()) {

                        int size = paths.size();
                        // The paths are copied into an array that binds to "?" placeholders, so
                        // quotes or commas inside a path cannot change the SQL.
                        String[] args = new String[size];
                        paths.toArray(args);

                        if (size >= 1) {
                            try {
                                // MediaStore.Audio.Media._ID resolves to the common "_id" column,
                                // so it also works against the video collection queried here.
                                String[] selectionArgs = {MediaStore.Audio.Media._ID};
                                // One placeholder per path; 2 paths give "_data IN (?,?)".
                                String selection = "_data IN (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")";

                                Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                                Cursor cursor = this.getContentResolver().query(collection, selectionArgs, "" + selection, args, null);
                                if (cursor != null) {
                                    int len = cursor.getCount();
                                    // The array is sized by the matched rows, not by paths. Paths
                                    // without a MediaStore row are left out, so ids can be shorter
                                    // than paths.
                                    ids = new long[len];
                                    if (cursor.moveToFirst()) {
                                        int cond = cursor.getColumnIndexOrThrow("_id");
                                        for (int i = 0; i < len; i++) {
                                            ids[i] = cursor.getLong(cond);
                                            cursor.moveToNext();
                                        }
                                    }
                                    cursor.close();
                                }
                            } catch (Exception ignored) {
                                ignored.printStackTrace();
                                ids = null;
                            }
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        ArrayList<Uri> urisToModify = new ArrayList<>();
                        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        long[] ids2 = ids;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            // ids2 is null when the lookup above failed; then no URI is added.
                            for (int i = 0; ids2 != null && i < ids2.length; i++) {
                                urisToModify.add(ContentUris.withAppendedId(collection, ids2[i]));
                            }
                            // If nothing matched, no request is launched and the screen stays
                            // open.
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
                }
                // DELETE FOR API <=29
                else {
                    boolean inStorage;
                    {
                        // Only the first path decides whether direct access or a DocumentFile is
                        // used. That one check then covers the whole list.
                        inStorage = AppUtils.isInExternalStorage(path);
                        // DOCUMENTFILE CASE FOR CLASSIC SAF
                        if (!inStorage) {
                            DocumentFile innerDocument = storageHelper.findDocumentFile(new File(path));
                            if (innerDocument == null) {
                                runOnUiThread(new ShowDialogTask(this, 1));
                                return;
                            }
                        }
                    }
                    // The same list is both shown in the message and given to the OK handler.
                    ArrayList msg = paths;
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                    String msgtely = getString(R.string.delete);
                    dlg.setTitle(msgtely);
                    String msgDialog = getString(R.string.delete_desc);
                    String messages = null;

                    if (msg != null)
                        if (msg.size() >= 1) {
                            StringBuilder texto = new StringBuilder();
                            int le = msg.size();
                            // A count prefix appears only for more than one path, for example "(2
                            // files)" from R.string.filez.
                            if (le > 1)
                                texto.append("(" + le + " " + getString(R.string.filez) + ")");
                            // Numbers follow list positions, so a missing file leaves a gap. If
                            // the second of three files is gone, the lines read "1.a" and "3.c".
                            for (int i = 0; i < le; i++) {
                                File f = new File((String) msg.get(i));
                                if (f.exists()) {
                                    texto.append(System.lineSeparator());
                                    String name = f.getName();
                                    texto.append((i + 1) + "." + name);
                                }
                            }

                            messages = texto.toString();
                        }

                    // delete_desc is a format string, and the file list fills its placeholder.
                    messages = String.format(msgDialog, messages);
                    dlg.setMessage(messages);
                    // OK passes the full path list to MultiActionClickListener with mode 1. Cancel
                    // uses DialogFinishListener with mode 0.
                    dlg.setPositiveButton(getString(android.R.string.ok), new MultiActionClickListener((Object) this, msg, 1));
                    dlg.setNegativeButton(getString(android.R.string.cancel), new DialogFinishListener(this, 0));
                    dlg.show();
                }

                break;
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK finishes the screen.
        if (resultCode != RESULT_OK) {
            finish();
        }

        // -1 equals RESULT_OK. Only successful results that carry data reach the request code
        // switch.
        if (resultCode == -1 && data != null) {
            switch (requestCode) {
                // SAF TREE ACCESS RESULT
                case 818: {
                    Uri sdTreeUri = data.getData();
                    Objects.toString(sdTreeUri);

                    // The tree grant is saved through storageHelper, and its read and write
                    // permission is made persistable.
                    storageHelper.savePermissionUri(data);
                    getContentResolver().takePersistableUriPermission(
                            sdTreeUri,
                            (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

                    // Reruns the pending operation now that the tree is reachable.
                    performOperation(operation);
                    break;
                }
            }
        }

        // The base class still receives every result after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(android.os.Bundle savedInstanceState) {
        PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_fayalacess);
        // Touches on the root layout are handled by TouchDismissListener with mode 2.
        findViewById(R.id.layout).setOnTouchListener(new TouchDismissListener(this, 2));

        storageHelper = new ConfigHolder(this, 12);
        Intent inc = getIntent();
        // The starting intent must carry extras; the bundle is read without a null check.
        Bundle raw = inc.getExtras();
        ArrayList arrayList = raw.getStringArrayList("paths");
        paths = arrayList;
        operation = raw.getInt("oprtn");

        // With no paths nothing runs, and the activity stays open.
        if (paths == null || paths.isEmpty()) {
            return;
        }
        path = (String) paths.get(0);
        performOperation(operation);
    }

}
