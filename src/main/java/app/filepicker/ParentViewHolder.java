/*
 * Holder for the synthetic first row, which moves the picker up one directory. At the root, or at
 * a path with no parent, it jumps to external storage instead.
 */
package app.filepicker;

import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import mp3.music.download.player.music.search.R;

public final class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Back-reference to the hosting picker fragment.
     */
    public final FilePickerFragment picker;
    /**
     * Synthetic up-navigation thumbnail.
     */
    public final ImageView thumb;
    /**
     * Synthetic up-navigation label.
     */
    public final TextView title;

    public ParentViewHolder(FilePickerFragment picker, View view) {
        super(view);
        this.picker = picker;
        view.setOnClickListener(this);
        thumb = view.findViewById(R.id.img_thumb);
        title = view.findViewById(R.id.txt_title);
    }

    @Override
    public void onClick(View view) {
        FilePickerFragment fragment = picker;
        File file = FilePickerFragment.resolveDirectory(fragment.currentDir);
        File current = fragment.currentDir;
        // resolveDirectory returns currentDir itself only for the root or a path with no parent,
        // so this identity check detects the top and avoids reloading the same directory.
        if (file == current) {
            // No parent to go to: fall back to the external storage root.
            picker.navigateTo(Environment.getExternalStorageDirectory());
        } else {
            // For a directory this yields its parent, e.g. /storage/emulated/0/Movies goes to
            // /storage/emulated/0.
            picker.navigateTo(FilePickerFragment.resolveDirectory(current));
        }
    }
}
