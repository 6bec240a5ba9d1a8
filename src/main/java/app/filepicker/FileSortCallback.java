/*
 * Orders the picker's SortedList with directories before files and each group by case-insensitive
 * name. Two entries count as the same item, and as unchanged, when their absolute paths match and
 * both are files or both are not. Example: [b.srt, Music, A.srt] sorts to [Music, A.srt, b.srt].
 */
package app.filepicker;

import androidx.recyclerview.widget.SortedListAdapterCallback;

import java.io.File;

/**
 * Sorted-list callback ensuring deterministic directory-first file ordering in the picker.
 */
public class FileSortCallback extends SortedListAdapterCallback {

    public final FileListLoader owner;

    public FileSortCallback(FileListLoader loader, FileListAdapter adapter) {
        super(adapter);
        owner = loader;
    }

    @Override
    public boolean areContentsTheSame(Object wrapped, Object wrapped2) {
        File file = (File) wrapped;
        File file2 = (File) wrapped2;
        // Content equality uses the same test as identity, since a row shows only the entry's name
        // and whether it is a directory.
        return (file.getAbsolutePath().equals(file2.getAbsolutePath()) && file.isFile() == file2.isFile());
    }

    @Override
    public boolean areItemsTheSame(Object wrapped, Object wrapped2) {
        File file = (File) wrapped;
        File file2 = (File) wrapped2;
        return (file.getAbsolutePath().equals(file2.getAbsolutePath()) && file.isFile() == file2.isFile());
    }

    @Override
    public int compare(Object wrapped, Object wrapped2) {
        File file = (File) wrapped;
        File file2 = (File) wrapped2;
        if (file.isDirectory() && !file2.isDirectory()) {
            return -1;
        } else if (file2.isDirectory() && !file.isDirectory()) {
            return 1;
        }
        return file.getName().compareToIgnoreCase(file2.getName());
    }
}
