package mp3.music.download.player.music.search.adapter;

import android.content.Context;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import mp3.music.download.player.music.search.MusicUtils;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.abyutils;
import mp3.music.download.player.music.search.sakalam.sakalam_fo;

/**
 * Adapter for folder list.
 */
public class Adapter_dir extends RecyclerView.Adapter<Adapter_dir.ViewHolder> {

    private final int excludedColor = Color.parseColor("#919191");
    int highlightColor = Color.parseColor("#5087CEE6");
    int stickyIcon = R.drawable.ic_unpin;
    private String[] paths;
    private ArrayList<Integer> selectedPositions;
    private ArrayList<String> excludedDirs;
    private stickyListener listener;
    private int folderColor = Color.parseColor("#ffd387");
    private int parentFolderIcon = R.drawable.def_dir_back;
    private int folderIcon = R.drawable.def_dir;
    private int fileIcon = R.drawable.def_img_sml;

    public Adapter_dir(Context con, String[] paths, ArrayList<Integer> selectedPositions) {
        this.paths = paths;
        this.selectedPositions = selectedPositions;

        // Get excluded directories
        excludedDirs = MusicUtils.getExcludedDirs(con);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        try {
            count = paths.length;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // A row named "..." is treated as the parent entry; other rows are split into files and
        // folders by extension.
        String folderPath = paths[position];
        String folderName = null;
        try {
            folderName = new File(folderPath).getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            holder.text1.setText(folderName);
            // The colour filter is set on every bind because recycled rows may still carry the
            // excluded grey.
            holder.folder.setColorFilter(folderColor);

            // A null path gives a null name, which throws here; the empty catch below then leaves
            // the row partly bound.
            if (folderName.equals("...")) {
                // Parent dir: show pin and home icons, hide menu
                holder.img_menu.setVisibility(View.INVISIBLE);
                holder.img_sticky.setVisibility(View.VISIBLE);
                holder.img_home.setVisibility(View.VISIBLE);
                holder.img_sticky.setImageResource(stickyIcon);
                holder.folder.setImageResource(parentFolderIcon);
            } else {
                // Check if it's a file or directory
                if (!sakalam_fo.checkFileExtension(folderName.toString())) {
                    // It's a directory
                    holder.folder.setImageResource(folderIcon);
                    holder.img_sticky.setVisibility(View.INVISIBLE);
                    holder.img_home.setVisibility(View.INVISIBLE);
                    holder.img_menu.setVisibility(View.VISIBLE);

                    // Check if excluded
                    if (excludedDirs != null && excludedDirs.contains(folderPath)) {
                        holder.folder.setColorFilter(excludedColor);
                    } else {
                        holder.folder.setColorFilter(folderColor);
                    }
                } else {
                    // It's a file
                    holder.folder.setImageResource(R.drawable.def_img_sml);

                    holder.img_sticky.setVisibility(View.INVISIBLE);
                    holder.img_home.setVisibility(View.INVISIBLE);
                    holder.img_menu.setVisibility(View.VISIBLE);
                }
            }

            // With no selection list the background is left as is, so a recycled row may keep an
            // earlier highlight.
            if (selectedPositions != null) {
                holder.itemView.setBackgroundColor(selectedPositions.contains(position) ?
                        abyutils.colorselected : Color.TRANSPARENT);
            }

            holder.img_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is captured at bind time and is stale after items move
                        // without a rebind.
                        listener.rightMenuClicked(v, position);
                    }
                }
            });

            holder.img_sticky.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.stickyClicked(v);
                    }
                }
            });

            holder.img_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.homeClicked(v);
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
     * Both arrays are replaced wholesale and every row redrawn, since positions in the old
     * selection no longer match.
     */
    public void refresh(String[] paths, ArrayList<Integer> selectedPositions) {
        this.paths = paths;
        this.selectedPositions = selectedPositions;

        notifyDataSetChanged();
    }

    /**
     * Re-reads the excluded list so greyed folders update without a new adapter.
     */
    public void refreshEXdirs(Context con) {
        excludedDirs = MusicUtils.getExcludedDirs(con);
        notifyDataSetChanged();
    }

    public void refreshPos(int position) {
        notifyItemChanged(position);
    }

    /**
     * Only stores the colour; rows already shown keep the old one until rebound.
     */
    public void setFolderColor(int color) {
        if (folderColor != color) {
            folderColor = color;
        }
    }

    public void setListener(stickyListener listener) {
        this.listener = listener;
    }

    public void setStickyIcon(int resId) {
        this.stickyIcon = resId;
    }

    public interface stickyListener {
        void stickyClicked(View v);

        void rightMenuClicked(View v, int position);

        void homeClicked(View v);
    }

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
