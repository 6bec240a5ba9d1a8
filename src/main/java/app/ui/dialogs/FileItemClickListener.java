/*
 * Responds to a tap on a row of the trimmed-file list by opening a dialog titled with that file's
 * name. The dialog's items are the given labels, and its choices go to a FileOptionsClickListener
 * bound to the tapped index.
 */
package app.ui.dialogs;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import app.media.DialogClickListener;
import mp3.music.download.player.music.search.cutter.Activity_trimmed;

public final class FileItemClickListener implements AdapterView.OnItemClickListener {
    public final Activity_trimmed activity;
    public final String[] labels;

    public FileItemClickListener(Activity_trimmed activity, String[] strArr) {
        this.activity = activity;
        this.labels = strArr;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int index, long id) {
        // A null or empty files array means a tap opens no dialog.
        if (activity.files == null || activity.files.length < 1) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.files[index].getName());
        builder.setNegativeButton(android.R.string.cancel, new DialogClickListener(3));
        builder.setItems(labels, new FileOptionsClickListener(this, index));
        builder.create().show();
    }
}
