/*
 * Handles the positive button of the ringtone and delete confirmation dialogs that
 * FileOptionsClickListener opens. It acts on the file at the host's index in the owner activity's
 * files array. Action 0 sets that file as the ringtone once write-settings permission is granted.
 * Any other action deletes the file, asks the media scanner to rescan its path and refreshes the
 * list.
 */
package app.ui.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import app.media.MediaStoreUtils;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.cutter.Activity_trimmed;

public final class FileDialogButtonListener implements DialogInterface.OnClickListener {
    public final int action;
    public final FileOptionsClickListener host;

    public FileDialogButtonListener(FileOptionsClickListener host, int i) {
        this.action = i;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FileOptionsClickListener host = this.host;
        switch (action) {
            case 0:
                FileItemClickListener fileItemClickListener = host.owner;
                FileItemClickListener fileItemClickListener2 = host.owner;
                // When ensureWriteSettings returns false, the click does nothing further and the
                // ringtone is not set.
                if (MediaStoreUtils.ensureWriteSettings(fileItemClickListener.activity)) {
                    try {
                        Activity_trimmed activity_trimmed = fileItemClickListener2.activity;
                        File file = activity_trimmed.files[host.index];
                        // A missing file skips the ringtone call and only dismisses the dialog;
                        // any Throwable raised in this block is swallowed without a log.
                        if (file.exists()) {
                            MediaStoreUtils.showSetRingtoneDialog(fileItemClickListener2.activity, file);
                            try {
                                AppCompatActivity localContext = fileItemClickListener2.activity;
                                Toast.makeText(localContext, String.format(localContext.getResources()
                                        .getString(R.string.ringtone_set), file.getName()), Toast.LENGTH_LONG).show();
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        dialog.dismiss();
                        return;
                    } catch (Throwable th) {
                        return;
                    }
                }
                return;
            default:
                FileItemClickListener fileItemClickListener32 = host.owner;
                File file2 = fileItemClickListener32.activity.files[host.index];
                if (file2.delete()) {
                    try {
                        // The scan request tells the media store that the path changed; a failure
                        // here is only logged, and the list is still refreshed.
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        intent.setData(Uri.fromFile(file2));
                        host.owner.activity.sendBroadcast(intent);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    host.owner.activity.refreshList();
                    return;
                }
                // A failed delete leaves the file and the list as they were and only shows the
                // failure toast.
                Toast.makeText(host.owner.activity, host.owner.activity.getString(R.string.failed), Toast.LENGTH_SHORT).show();
        }
    }
}
