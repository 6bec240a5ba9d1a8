/*
 * Runs the action chosen from the per-file options list on the file at index in the owner
 * activity's files array. Preview, share and tag editing act at once. Ringtone, rename and delete
 * open a second dialog whose buttons are handled by FileDialogButtonListener or
 * RenameClickListener, which read this object's owner and index. The options dialog is dismissed
 * after every choice except a rename of a file that no longer exists.
 */
package app.ui.dialogs;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import app.media.DialogClickListener;
import app.media.MediaStoreUtils;
import app.video.helper.VideoPlaylistHelper;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.cutter.Activity_trimmed;

public final class FileOptionsClickListener implements DialogInterface.OnClickListener {
    public final int index;
    public final FileItemClickListener owner;

    public FileOptionsClickListener(FileItemClickListener fileItemClickListener, int i) {
        this.owner = fileItemClickListener;
        this.index = i;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FileItemClickListener fileItemClickListener = this.owner;
        int i = this.index;
        // 0: preview, 1: share, 2: set as ringtone, 3: rename, 4: delete, 5: edit tags
        switch (which) {
            case 0:
                // The file is passed through the app's FileProvider authority, so the preview
                // activity, named explicitly inside this package, gets a content URI rather than a
                // raw file path.
                Uri uriForFile = FileProvider.getUriForFile(fileItemClickListener.activity,
                        "mp3.music.download.player.music.search.provider",
                        fileItemClickListener.activity.files[i]);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setComponent(new ComponentName(fileItemClickListener.activity.getPackageName(),
                        fileItemClickListener.activity.getPackageName() + ".activity.Audio_preview"));
                intent.setDataAndType(uriForFile, "audio/*");
                fileItemClickListener.activity.startActivity(intent);
                break;
            case 1:
                // shareMedia takes a list of paths, so this single path is wrapped in a one-item
                // list to share just this file.
                ArrayList arrayList = new ArrayList();
                arrayList.add(fileItemClickListener.activity.files[i].getAbsolutePath());
                VideoPlaylistHelper.shareMedia(fileItemClickListener.activity, arrayList, false);
                break;
            case 2:
                // The result is ignored here; the permission check runs again when the positive
                // button reaches FileDialogButtonListener action 0.
                MediaStoreUtils.ensureWriteSettings(fileItemClickListener.activity);
                AlertDialog.Builder builder = new AlertDialog.Builder(fileItemClickListener.activity);
                builder.setTitle(fileItemClickListener.activity.getString(R.string.setasringtone));
                builder.setNegativeButton(android.R.string.cancel, new DialogClickListener(4));
                // Action 0 makes the OK handler set the ringtone, while the delete dialog below
                // uses action 1 for deletion.
                builder.setPositiveButton(android.R.string.ok, new FileDialogButtonListener(this, 0));
                builder.create().show();
                break;
            case 3:
                View inflate = fileItemClickListener.activity.getLayoutInflater().inflate(R.layout.diag_nw_playlist, null);
                AlertDialog.Builder builder2 = new AlertDialog.Builder(fileItemClickListener.activity);
                builder2.setTitle(R.string.rename);
                builder2.setView(inflate);
                EditText editText = inflate.findViewById(R.id.playlist_name);
                File file = fileItemClickListener.activity.files[i];
                // A file that has vanished since the list was built ends the handler early, before
                // the options dialog is dismissed.
                if (!file.exists()) {
                    return;
                }
                try {
                    editText.setText(file.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AlertDialog create = builder2.create();
                create.show();
                // Cancel and OK come from the inflated layout rather than from builder buttons, so
                // each gets its own View listener.
                inflate.findViewById(R.id.btn_cancel).setOnClickListener(new DismissClickListener(create, 0));
                Button button = (Button) inflate.findViewById(R.id.btn_ok);
                button.setOnClickListener(new RenameClickListener(this, editText, file, create));
                EditText editText2 = (EditText) inflate.findViewById(R.id.playlist_name);
                button.setText(fileItemClickListener.activity.getString(R.string.rename));
                // OK starts disabled even though the field is prefilled, because setText ran
                // before the watcher was attached; PlaylistNameWatcher type 0 enables it once the
                // text changes to something non-empty.
                button.setEnabled(false);
                editText2.addTextChangedListener(new PlaylistNameWatcher(0, button));
                break;
            case 4:
                AlertDialog.Builder builder3 = new AlertDialog.Builder(fileItemClickListener.activity);
                builder3.setTitle(fileItemClickListener.activity.getResources().getString(R.string.delete));
                // The delete_desc string is formatted with the file name, so the prompt names the
                // file it will delete.
                builder3.setMessage(String.format(fileItemClickListener.activity.getString(R.string.delete_desc), fileItemClickListener.activity.files[i].getName()));
                builder3.setNegativeButton(android.R.string.cancel, new DialogClickListener(5));
                builder3.setPositiveButton(fileItemClickListener.activity.getResources().getString(android.R.string.ok), new FileDialogButtonListener(this, 1));
                builder3.create().show();
                break;
            case 5:
                try {
                    // The path is first mapped to media-store ids and editTag receives the first
                    // one; any exception, including an empty id array, is logged and the dialog
                    // still closes.
                    long[] idsForFilePaths = MediaStoreUtils.getIdsForFilePaths(fileItemClickListener.activity, new String[]{fileItemClickListener.activity.files[i].getAbsolutePath()});
                    Activity_trimmed activity = fileItemClickListener.activity;
                    MediaStoreUtils.editTag(activity, idsForFilePaths[0], activity.files[i].getAbsolutePath());
                    break;
                } catch (Exception e2) {
                    try {
                        e2.printStackTrace();
                        break;
                    } catch (Exception e22) {
                        e22.printStackTrace();
                        break;
                    }
                }
            default:
                break;
        }
        dialog.dismiss();
    }
}
