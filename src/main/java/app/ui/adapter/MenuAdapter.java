/*
 * Binds a list of PlaylistEntry records to option rows inflated from row_bottom_sheet, and turns a
 * row tap back into that entry's trackNo for the listener. The caller sets items, listener and
 * color before the list is drawn. Each bind stores its entry in the holder, so the click handler
 * reads the entry last bound to that row instead of a position.
 */
package app.ui.adapter;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.ads.OnIndexChangedListener;
import app.data.PlaylistEntry;
import mp3.music.download.player.music.search.R;

/**
 * Rows of an options sheet. Each PlaylistEntry is used as (item id = trackNo, icon = id, label =
 * name); a tap hands the item id to listener.
 */
public final class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ItemHolder> {
    /**
     * May be null; getItemCount then reports 0, so nothing is bound.
     */
    public List<PlaylistEntry> items;
    public OnIndexChangedListener listener;
    /** Tint of the icons. */
    public int color;

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bottom_sheet, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        PlaylistEntry entry = items.get(position);
        // Kept on the holder because holders are recycled; onClick must report the entry bound
        // most recently, not one bound earlier.
        holder.entry = entry;
        holder.icon.setImageResource(entry.id);
        // SRC_IN keeps the icon's shape and paints it entirely in color, so every row's icon gets
        // the same tint.
        holder.icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        holder.title.setText(entry.name);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public final class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView icon;
        public final TextView title;
        public PlaylistEntry entry;

        public ItemHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap before the first bind, or with no listener set, does nothing.
            if (listener != null && entry != null) {
                listener.onIndexChanged(entry.trackNo);
            }
        }
    }
}
