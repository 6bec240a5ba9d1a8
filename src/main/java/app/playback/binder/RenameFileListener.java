/*
 * Renames a file to the name typed into an EditText, adding the given extension when one is set.
 * Mode 0 works on a fayalaccessaudio activity and any other mode on a fayalaccessvideo activity.
 * In both modes the isDirectory flag picks the route: the storage helper's document file when it
 * is set, java.io.File in the same folder otherwise. On the File route, a name already taken shows
 * a toast instead of renaming, and a rename that goes ahead posts fileren. The video mode also
 * posts fileren after a document rename and sends a media scan request for the result, then each
 * mode finishes its activity.
 */
package app.playback.binder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import audio.AudioFormats;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.fayalaccessaudio;
import mp3.music.download.player.music.search.activity.fayalaccessvideo;

public final class RenameFileListener implements DialogInterface.OnClickListener {
    /**
     * Added after a dot when not null; null leaves the typed name unchanged.
     */
    public final String extension;
    public final EditText nameInput;
    public final AppCompatActivity activity;
    public final int mode;
    /**
     * True picks the document-file rename through the storage helper; false picks the java.io.File
     * rename.
     */
    public final boolean isDirectory;
    /**
     * Context for the name-taken toast, kept apart from the activity that is cast and finished.
     */
    public final AppCompatActivity toastActivity;
    public final String path;

    /**
     * Parameters in order: target activity, name field, current path, isDirectory, extension,
     * toast activity, mode.
     */
    public RenameFileListener(AppCompatActivity activity, EditText text, String s, boolean z, String s1, AppCompatActivity activity1, int i) {
        mode = i;
        this.activity = activity;
        this.nameInput = text;
        this.path = s;
        this.isDirectory = z;
        this.extension = s1;
        this.toastActivity = activity1;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.mode) {
            case 0: {
                String name = this.nameInput.getText().toString();
                File file = new File(this.path);
                fayalaccessaudio audioActivity = (fayalaccessaudio)this.activity;
                if(this.isDirectory) {
                    DocumentFile documentFile = audioActivity.storageHelper.findDocumentFile(file);
                    if(this.extension != null) {
                        // Mode 0 joins name and extension through
                        // AudioFormats.joinNameWithExtension with a dot separator, while the other
                        // mode joins them directly, for example song and mp3 give song.mp3.
                        name = AudioFormats.joinNameWithExtension(name, ".", this.extension);
                    }

                    documentFile.renameTo(name);
                }
                else {
                    if(this.extension != null) {
                        name = AudioFormats.joinNameWithExtension(name, ".", this.extension);
                    }

                    // The new file stays in the old parent folder; only the last path segment
                    // changes.
                    File renamed = new File(file.getParent(), name);
                    if(renamed.exists()) {
                        Toast.makeText(this.toastActivity, R.string.already_avail, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // fileren is posted whatever renameTo returns.
                        file.renameTo(renamed);
                        EventBus.getDefault().post("fileren");
                    }
                }

                // Mode 0 has no catch, so this line is skipped if a step above throws; the other
                // mode catches and finishes in every case.
                audioActivity.finish();
                return;
            }
            default: {
                fayalaccessvideo videoActivity = (fayalaccessvideo)this.activity;
                try {
                    String name = this.nameInput.getText().toString();
                    File file = new File(this.path);
                    if (this.isDirectory) {
                        DocumentFile documentFile = videoActivity.storageHelper.findDocumentFile(file);
                        if (this.extension != null) {
                            name += "." + this.extension;
                        }

                        documentFile.renameTo(name);
                        // This scan request carries the document's URI, while the File route below
                        // uses a file URI of the renamed file.
                        videoActivity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", documentFile.getUri()));
                        EventBus.getDefault().post("fileren");
                    } else {
                        if (this.extension != null) {
                            name += "." + this.extension;
                        }

                        File renamed = new File(file.getParent(), name);
                        if (renamed.exists()) {
                            Toast.makeText(this.toastActivity, R.string.already_avail, Toast.LENGTH_LONG).show();
                        } else {
                            file.renameTo(renamed);
                            videoActivity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(renamed)));
                            EventBus.getDefault().post("fileren");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                videoActivity.finish();
                return;
            }
        }
    }
}
