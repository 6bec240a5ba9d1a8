/*
 * Adapter that shows each file as one row_trimmed row displaying its absolute path, newest first.
 * The constructor sorts the caller's array in place by last-modified time, descending, and keeps
 * that same array, so positions index the sorted order.
 */
package app.ui.dialogs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.Arrays;

import mp3.music.download.player.music.search.R;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public final class FileListAdapter extends ArrayAdapter {
    public final Activity activity;
    public final File[] files;

    public FileListAdapter(Activity activity, File[] fileArr) {
        super(activity, R.layout.row_trimmed, fileArr);
        try {
            // A sorting failure is only logged, and the array keeps the order it had.
            Arrays.sort(fileArr, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.activity = activity;
        this.files = fileArr;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; the holder stored as the tag
        // saves a findViewById on each rebind.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.row_trimmed, parent, false);
            FileViewHolder fileViewHolder = new FileViewHolder();
            fileViewHolder.title = view.findViewById(R.id.txt_title);
            view.setTag(fileViewHolder);
        }
        FileViewHolder fileViewHolder2 = (FileViewHolder) view.getTag();
        String absolutePath = files[position].getAbsolutePath();
        fileViewHolder2.title.setText(absolutePath);
        return view;
    }
}
