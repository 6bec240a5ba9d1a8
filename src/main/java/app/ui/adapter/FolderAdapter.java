/*
 * Shows the entries of one directory in row_folder_list rows for FolderFragment, which is set
 * through setListener and used by every click handler. An entry named "..." is the parent-folder
 * row with pin and home buttons. Folders get a menu, tinted grey when they are among the excluded
 * directories from MediaStoreUtils; other files get the song menu. refresh, refreshEXdirs and
 * refreshPos replace the data and redraw, and the pin button writes the pinned path to the
 * fragment's preferences.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import app.ads.OnIndexChangedListener;
import app.background.ConfigHolder;
import app.filebrowser.FolderFragment;
import app.filebrowser.MenuDispatcher;
import app.media.MediaStoreUtils;
import mp3.music.download.player.music.search.R;

/**
 * Adapter for folder list.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {

    /**
     * Tint for folders found in excludedDirs; other folder and file icons take accentColor.
     */
    private final int excludedColor = Color.parseColor("#919191");
    int highlightColor = Color.parseColor("#5087CEE6");
    public int pinIcon = R.drawable.ic_unpin;
    public File[] entries;
    /**
     * Positions (Integer) of selected rows: a selected row gets highlightColor as its background
     * and other rows a transparent one; a null list leaves backgrounds as they are.
     */
    public ArrayList selected;
    public ArrayList excludedDirs;
    public FolderFragment listener;
    public int accentColor = Color.parseColor("#ffd387");
    private int parentFolderIcon = R.drawable.def_dir_back;
    private int folderIcon = R.drawable.def_dir;
    private int fileIcon = R.drawable.def_img_sml;

    public FolderAdapter(FragmentActivity con, File[] entries, ArrayList selected) {
        this.entries = entries;
        this.selected = selected;

        // Get excluded directories
        excludedDirs = MediaStoreUtils.getExcludedDirs(con);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // With a null entries array the length read throws, and the catch turns that into 0 rows.
        try {
            count = entries.length;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        String folderPath = entries[position].getAbsolutePath();
        String folderName = null;
        try {
            folderName = entries[position].getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            holder.text1.setText(folderName);
            holder.folder.setColorFilter(accentColor);

            // The parent row is recognised only by the name "..."; INVISIBLE keeps the space of
            // the hidden menu in the layout.
            if (folderName.equals("...")) {
                // Parent dir: show pin and home icons, hide menu
                holder.img_menu.setVisibility(View.INVISIBLE);
                holder.img_sticky.setVisibility(View.VISIBLE);
                holder.img_home.setVisibility(View.VISIBLE);
                holder.img_sticky.setImageResource(pinIcon);
                holder.folder.setImageResource(parentFolderIcon);
            } else {
                // Check if it's a file or directory
                if (entries[position].isDirectory()) {
                    // It's a directory
                    holder.folder.setImageResource(folderIcon);
                    holder.img_sticky.setVisibility(View.INVISIBLE);
                    holder.img_home.setVisibility(View.INVISIBLE);
                    holder.img_menu.setVisibility(View.VISIBLE);

                    // Check if excluded
                    if (excludedDirs != null && excludedDirs.contains(folderPath)) {
                        holder.folder.setColorFilter(excludedColor);
                    } else {
                        holder.folder.setColorFilter(accentColor);
                    }
                } else {
                    // It's a file
                    holder.folder.setImageResource(R.drawable.def_img_sml);

                    holder.img_sticky.setVisibility(View.INVISIBLE);
                    holder.img_home.setVisibility(View.INVISIBLE);
                    holder.img_menu.setVisibility(View.VISIBLE);
                }
            }

            // Recycled rows are bound again, so the background is set for both states, not only
            // for selected rows.
            if (selected != null) {
                holder.itemView.setBackgroundColor(selected.contains(position) ?
                        highlightColor : Color.TRANSPARENT);
            }

            // Taps are ignored while no FolderFragment is set, since each handler reads fields of
            // that fragment.
            holder.img_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        rightMenuClicked(v, position);
                    }
                }
            });

            holder.img_sticky.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        stickyClicked(v);
                    }
                }
            });

            holder.img_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        homeClicked(v);
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.row_folder_list, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Pins the shown folder as the tab's start folder, or unpins it when it is the pinned one.
     */
    public void stickyClicked(View v) {
        // Example: if the current folder /a is the pinned one, a tap stores PLACEHOLDER_PATH and
        // unpins it; in any other folder it stores that folder's path. Row 0, the parent row that
        // holds the pin, is then redrawn.
        String current = listener.viewModel.currentDir.getAbsolutePath();
        boolean pinned = current.equals(listener.prefs.getString(listener.PREF_PATH, listener.PLACEHOLDER_PATH));
        listener.prefs.edit().putString(listener.PREF_PATH, pinned ? listener.PLACEHOLDER_PATH : current).apply();
        listener.updatePinIcon();
        notifyItemChanged(0);
    }

    /**
     * Folder rows get the folder menu (ConfigHolder kind 4 with the path), file rows the song menu
     * (MenuDispatcher kind 0 with the position).
     */
    public void rightMenuClicked(View v, int position) {
        final OnIndexChangedListener menuListener;
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        // The menu listener is chosen by entry kind; the id of the tapped item is passed to
        // onIndexChanged, and the click is always reported as handled.
        if (entries[position].isDirectory()) {
            popup.inflate(R.menu.menu_context_folder);
            menuListener = new ConfigHolder(4, listener, entries[position].getAbsolutePath());
        } else {
            popup.inflate(R.menu.menu_context_songs);
            menuListener = new MenuDispatcher(listener, position, 0);
        }
        popup.setOnMenuItemClickListener(item -> {
            menuListener.onIndexChanged(item.getItemId());
            return true;
        });
        popup.show();
    }

    /**
     * Lists primary storage again.
     */
    public void homeClicked(View v) {
        // Resets the fragment's view model to the primary external storage root with going up
        // allowed, then reloads the list.
        listener.viewModel.currentDir = Environment.getExternalStorageDirectory();
        listener.viewModel.canGoUp = true;
        listener.loadFiles(false, false, false, false);
    }

    /**
     * Both references are replaced, not copied, and every row is bound again.
     */
    public void refresh(File[] entries, ArrayList selected) {
        this.entries = entries;
        this.selected = selected;

        notifyDataSetChanged();
    }

    /**
     * Rereads the excluded folders so the grey tints follow changes to the exclusion list.
     */
    public void refreshEXdirs(Context con) {
        excludedDirs = MediaStoreUtils.getExcludedDirs(con);
        notifyDataSetChanged();
    }

    public void refreshPos(int position) {
        notifyItemChanged(position);
    }

    /**
     * Only stores the colour; rows pick it up the next time they are bound.
     */
    public void setFolderColor(int color) {
        if (accentColor != color) {
            accentColor = color;
        }
    }

    public void setListener(FolderFragment listener) {
        this.listener = listener;
    }

    /**
     * Sets the icon that the pin button on the parent row shows from its next bind.
     */
    public void setStickyIcon(int resId) {
        this.pinIcon = resId;
    }

    /**
     * Declares the same three actions as the adapter's public click methods.
     */
    public interface stickyListener {
        void stickyClicked(View v);

        void rightMenuClicked(View v, int position);

        void homeClicked(View v);
    }

    /**
     * Holds the title, folder icon, menu, pin and home views of one row; pin and home are shown
     * only on the parent row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView text1;
        public final ImageView img_menu;
        public final ImageView folder;
        public final ImageView img_sticky;
        public final ImageView img_home;

        public ViewHolder(View view) {
            super(view);
            text1 = view.findViewById(R.id.txt_title);
            img_menu = view.findViewById(R.id.img_menu);
            folder = view.findViewById(R.id.img_folder);
            img_sticky = view.findViewById(R.id.img_sticky);
            img_home = view.findViewById(R.id.img_home);
        }
    }
}
