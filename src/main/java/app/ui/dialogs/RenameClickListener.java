package app.ui.dialogs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.cutter.Activity_trimmed;

/**
 * Handles the rename dialog's OK button: renames the file into Activity_trimmed.trimmedDir and
 * registers it with the media store.
 */
public final class RenameClickListener implements View.OnClickListener {
    public final FileOptionsClickListener owner;
    public final EditText nameInput;
    public final File file;
    public final AlertDialog dialog;

    public RenameClickListener(FileOptionsClickListener fileOptionsClickListener, EditText editText, File file, AlertDialog alertDialog) {
        this.owner = fileOptionsClickListener;
        this.nameInput = editText;
        this.file = file;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        // An empty field, or one of only spaces, just dismisses the dialog.
        String str = nameInput.getText().toString().trim();
        if (!str.isEmpty()) {
            // The file keeps its format: the extension check ignores case, so "song.Mp3" keeps its
            // name while "song" becomes "song.mp3" (".wav" for a WAV cut).
            String name = this.file.getName();
            String extension = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".mp3";
            if (!str.toUpperCase().endsWith(extension.toUpperCase())) {
                str = str + extension;
            }
            File file = new File(Activity_trimmed.trimmedDir, str);
            // An existing target name is refused with a toast and the dialog stays open for
            // another try.
            if (file.exists()) {
                Toast.makeText(owner.owner.activity, R.string.failed, Toast.LENGTH_SHORT).show();
            } else if (this.file.renameTo(file)) {
                Toast.makeText(owner.owner.activity, android.R.string.ok, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(file));
                long length = file.length();
                ContentValues contentValues = new ContentValues();
                contentValues.put("_data", file.getAbsolutePath());
                // The title is the trimmed typed text, without any extension added above.
                contentValues.put("title", nameInput.getText().toString().trim());
                contentValues.put("_size", Long.valueOf(length));
                contentValues.put("mime_type", extension.equalsIgnoreCase(".wav") ? "audio/x-wav" : "audio/mpeg");
                contentValues.put("artist", "MP3 Cutter");
                Uri contentUriForPath = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                Uri insert = owner.owner.activity.getContentResolver().insert(contentUriForPath, contentValues);
                owner.owner.activity.setResult(Activity.RESULT_OK, new Intent().setData(insert));
                owner.owner.activity.sendBroadcast(intent);
                owner.owner.activity.refreshList();
                this.dialog.dismiss();
                this.dialog.dismiss();
                return;
            }
        }
        this.dialog.dismiss();
    }
}
