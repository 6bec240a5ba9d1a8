package app.ui.dialogs;

import android.widget.TextView;

/**
 * Row views of FileListAdapter (layout row_trimmed), kept in the row's tag.
 */
public final class FileViewHolder {
    /**
     * Filled once per inflated row and read back from the tag on reuse.
     */
    public TextView title;
}
