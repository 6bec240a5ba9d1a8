package app.filepicker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import mp3.music.download.player.music.search.R;

/**
 * Base row holder; the adapter assigns file on each bind. Clicks only descend into directories.
 */
public class EntryViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Back-reference to the hosting picker fragment.
     */
    public final FilePickerFragment picker;
    /**
     * Resolved file shown by this row.
     */
    public File file;
    /**
     * Thumbnail image element.
     */
    public final ImageView thumb;
    /**
     * File name label.
     */
    public final TextView title;

    public EntryViewHolder(FilePickerFragment picker, View view) {
        super(view);
        this.picker = picker;
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        thumb = view.findViewById(R.id.img_thumb);
        title = view.findViewById(R.id.txt_title);
    }

    @Override
    public void onClick(View view) {
        // Default entry clicks navigate only for directories. Subclasses override this to handle
        // final file selection.
        if (file.isDirectory())
            picker.navigateTo(file);
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

}
