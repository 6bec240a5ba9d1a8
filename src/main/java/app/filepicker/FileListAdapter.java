package app.filepicker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import java.io.File;

import mp3.music.download.player.music.search.R;
import picker.PickerHost;

/**
 * Adapter that renders directory rows in the picker.
 */
public final class FileListAdapter extends RecyclerView.Adapter {

    public final PickerHost host;

    /**
     * Sorted file list backing rows after the synthetic parent row at position 0.
     */
    public SortedList list = null;

    public FileListAdapter(PickerHost host) {
        this.host = host;
    }

    @Override
    public int getItemCount() {
        // Before any load there are no rows at all, not even the parent row.
        if (list == null) return 0;
        // One extra row for the parent entry at position 0; three files give four rows.
        return list.size() + 1;
    }

    /**
     * Returns 1 for the parent row, 3 for rows that select on click and 2 for rows that only navigate.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 1;
        // Offset by one because position 0 is the parent row.
        File file = (File) list.get(position - 1);
        FilePickerFragment picker = (FilePickerFragment) host;

        // Directories are selectable only in directory modes with multiple selection enabled.
        if (file.isDirectory()) {
            if ((picker.mode == 1 && picker.allowMultiple) ||
                    (picker.mode == 2 && picker.allowMultiple))
                return 3;
            else
                return 2;
        }

        // Files never select in mode 1. In modes 0 and 2 they get the selecting view type 3.
        if (picker.mode == 1)
            return 2;
        return 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (i == 0) {
            // The synthetic row navigates to the parent directory instead of binding file data.
            ParentViewHolder holder = (ParentViewHolder) viewHolder;
            push(holder);
        } else {
            EntryViewHolder entryViewHolder = (EntryViewHolder) viewHolder;
            File file = (File) list.get(i - 1);
            push(entryViewHolder, file);
        }
    }

    void push(ParentViewHolder parentViewHolder) {
        // Tint and icon are set on every bind because holders are recycled.
        parentViewHolder.thumb.setColorFilter(0xffffffff);
        // The parent row shows only the back icon, with no text.
        parentViewHolder.title.setText("");
        parentViewHolder.thumb.setImageResource(R.drawable.def_dir_back);
    }

    void push(EntryViewHolder entryViewHolder, File file) {
        entryViewHolder.file = file;
        entryViewHolder.title.setText(file.getName());
        ImageView thumb = entryViewHolder.thumb;
        thumb.setColorFilter(0xffffffff);
        if (file.isDirectory())
            thumb.setImageResource(R.drawable.def_dir);
        else
            thumb.setImageResource(R.drawable.subtitle);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        FilePickerFragment picker = (FilePickerFragment) host;
        View inflate = picker.getLayoutInflater().inflate(R.layout.row_subtle_filepick, viewGroup, false);
        // Type 3 rows get FileViewHolder, which returns a selection. Type 2 rows get
        // EntryViewHolder, which only navigates. All rows share one layout.
        if (i == 1) {
            return new ParentViewHolder(picker, inflate);
        } else if (i == 3) {
            return new FileViewHolder(picker, inflate);
        } else {
            return new EntryViewHolder(picker, inflate);
        }
    }
}
