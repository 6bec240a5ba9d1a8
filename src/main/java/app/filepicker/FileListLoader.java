package app.filepicker;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;
import androidx.recyclerview.widget.SortedList;

import java.io.File;

import app.subtitle.StyleRegistry;

/**
 * Lists the current directory off the main thread and returns a SortedList of visible entries.
 */
public class FileListLoader extends AsyncTaskLoader {

    /**
     * Owning fragment used for callbacks, directory state, and filter flags.
     */
    public final FilePickerFragment fragment;

    public FileListLoader(FilePickerFragment filePickerFragment, FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        this.fragment = filePickerFragment;
    }

    @Override
    public Object loadInBackground() {
        File[] listFiles = fragment.currentDir.listFiles();
        // listFiles returns null for an unreadable path, which gives an empty list.
        int capacity = listFiles == null ? 0 : listFiles.length;

        // `SortedList` and batched updates let the adapter consume one stable snapshot even
        // though the list is built off the main thread.
        SortedList sortedList = new SortedList<>(File.class,
                new FileSortCallback(this, new FileListAdapter(fragment)), capacity);
        sortedList.beginBatchedUpdates();
        if (listFiles != null) {
            for (File file : listFiles) {
                if (!file.isHidden()) {
                    if (!file.isDirectory()) {
                        int mode = fragment.mode;
                        // Files appear only in modes 0 and 2. Mode 1 lists directories only.
                        if (mode != 0 && mode != 2)
                            continue;
                    }
                    if (file.isDirectory()) {
                        sortedList.add(file);
                    } else {
                        // Files are kept only when their upper-case extension maps to a known format.
                        String name = file.getName();
                        int lastIndexOf = name.lastIndexOf('.');
                        // A name without a dot, or whose only dot is first, has no extension and
                        // is dropped. "movie.en.srt" yields "srt", looked up as "SRT".
                        String substring = lastIndexOf > 0 ? name.substring(lastIndexOf + 1) : null;
                        if (substring != null) {
                            try {
                                if (StyleRegistry.formatFor(substring.toUpperCase()) == 0) {
                                    continue;
                                }
                            } catch (Exception unused) {
                                // A lookup that throws drops the file, just as a zero result does.
                                continue;
                            }
                            sortedList.add(file);
                        }
                    }
                }
            }
        }
        sortedList.endBatchedUpdates();
        return sortedList;
    }

    @Override
    public void onStartLoading() {
        super.onStartLoading();
        // Default to the root directory if no valid directory is set.
        if (fragment.currentDir == null || !fragment.currentDir.isDirectory()) {
            fragment.currentDir = new File("/");
        }
        // Loads on every start, so no earlier result is reused.
        forceLoad();
    }
}
