/*
 * Holder for rows that can be chosen: clicking a directory navigates into it, while clicking a
 * file makes it the only selection and returns it. With multiple selection allowed, names and
 * absolute paths go back as the "names" and "uri_list" string-array extras of the activity result.
 * Otherwise the listener, cast to VideoActivity, receives a file Uri of either the selected file
 * or the current directory. After delivering a result the picker fragment removes itself.
 */
package app.filepicker;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.util.Iterator;

import mp3.music.download.player.music.search.vid.VideoActivity;

public class FileViewHolder extends EntryViewHolder {

    public final FilePickerFragment picker2;

    public FileViewHolder(FilePickerFragment picker, View view) {
        super(picker, view);
        picker2 = picker;
    }

    @Override
    public void onClick(View view) {
        // File rows have two behaviors: descend into directories immediately, or return the
        // current file selection to the listener.
        if (this.file.isDirectory()) {
            picker2.navigateTo(this.file);
        } else {
            // The selection is reset to the clicked file, so selectedFiles holds exactly one entry
            // from here on.
            picker2.selectedFiles.clear();
            picker2.selectedFiles.add(this.file);
            // Since the list was just filled, the isEmpty clause is false and the whole test
            // reduces to listener being non-null.
            if (picker2.listener != null && (!picker2.allowMultiple && picker2.mode != 0 ||
                    !picker2.selectedFiles.isEmpty())) {
                if (picker2.allowMultiple) {
                    String[] strArr = new String[picker2.selectedFiles.size()];
                    String[] strArr2 = new String[picker2.selectedFiles.size()];
                    for (int i = 0; i < picker2.selectedFiles.size(); i++) {
                        strArr[i] = ((File) picker2.selectedFiles.get(i)).getName();
                        strArr2[i] = ((File) picker2.selectedFiles.get(i)).getAbsolutePath();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("names", strArr);
                    intent.putExtra("uri_list", strArr2);
                    // -1 is the value of Activity.RESULT_OK; the extras carry parallel arrays,
                    // with names[i] matching uri_list[i].
                    picker2.getActivity().setResult(-1, intent);
                } else {
                    int mode = picker2.mode;
                    // Mode 0 passes the clicked file, mode 1 (directories) passes currentDir
                    // rather than the clicked file, and mode 2 passes the clicked file because the
                    // selection is not empty.
                    if (mode == 0) {
                        CompletionCallback completionCallback = picker2.listener;
                        Iterator<File> iterator = picker2.selectedFiles.iterator();
                        ((VideoActivity) completionCallback).setSubtitleFromUri(Uri.fromFile(
                                iterator.hasNext() ? iterator.next() : null));
                    } else if (mode == 1) {
                        CompletionCallback completionCallback2 = picker2.listener;
                        ((VideoActivity) completionCallback2).setSubtitleFromUri(Uri.fromFile
                                (picker2.currentDir));
                    } else if (picker2.selectedFiles.isEmpty()) {
                        CompletionCallback completionCallback3 = picker2.listener;
                        ((VideoActivity) completionCallback3).setSubtitleFromUri(Uri.fromFile
                                (picker2.currentDir));
                    } else {
                        CompletionCallback completionCallback4 = picker2.listener;
                        Iterator<File> iterator = picker2.selectedFiles.iterator();
                        ((VideoActivity) completionCallback4).setSubtitleFromUri(Uri.fromFile
                                (iterator.hasNext() ? iterator.next() : null));
                    }
                }
                // The dialog is removed only after a result was delivered; with no listener
                // attached it stays open.
                picker2.getActivity().getSupportFragmentManager().beginTransaction().remove(picker2).commit();
            }
        }
    }
}
