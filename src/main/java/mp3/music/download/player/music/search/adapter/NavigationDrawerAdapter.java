/*
 * Fills the navigation drawer list, where each row shows its item's title and an icon picked only
 * from the row's position, not from the item. Rows are inflated from a fixed layout and bound on
 * demand. delete removes an entry from the backing list and tells the RecyclerView which row went
 * away.
 */
package mp3.music.download.player.music.search.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.model.NavDrawerItem;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {


    private final boolean isModernSdk = Build.VERSION.SDK_INT > 20;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Replaced in the constructor by the caller's list, which is kept by reference. delete
     * therefore changes that list and needs it to support remove. An unmodifiable list would throw
     * UnsupportedOperationException.
     */
    private List<NavDrawerItem> items = Collections.emptyList();

    public NavigationDrawerAdapter(Context con, List<NavDrawerItem> data) {
        context = con;
        inflater = LayoutInflater.from(con);
        items = data;
    }

    public void delete(int position) {
        items.remove(position);
        // Only the removed row is signalled. Rows below it may keep their old icons until they are
        // rebound, because icons follow position.
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NavDrawerItem current = items.get(position);
        holder.title.setText(current.getTitle());


        int imgId = 0;
        // Positions 0 to 8 each map to one icon, and any other position falls back to the library
        // icon. For example, an item at position 9 shows ic_library.
        switch (position) {
            case 0:
                imgId = R.drawable.ic_library;
                break;
            case 1:
                imgId = R.drawable.ic_equalizer;
                break;
            case 2:
                imgId = R.drawable.ic_music_queue;
                break;
            case 3:
                imgId = R.drawable.ic_playlist;
                break;
            case 4:
                imgId = R.drawable.ic_theme;
                break;
            case 5:
                imgId = R.drawable.ic_timer;
                break;
            case 6:
                imgId = R.drawable.ic_same;
                break;
            case 7:
                imgId = R.drawable.ic_cut;
                break;
            case 8:
                imgId = R.drawable.ic_exit;
                break;
            default:
                imgId = R.drawable.ic_library;
                break;
        }

        holder.icon.setImageResource(imgId);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attach=false gives the row layout params from the RecyclerView
        // while leaving it to attach the view itself.
        View view = inflater.inflate(R.layout.nav_drawer_row, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Declared as a non-static inner class, so each holder keeps a reference to its adapter.
     */
    final class ViewHolder extends RecyclerView.ViewHolder {


        final TextView title;
        final ImageView icon;

        @SuppressLint("NewApi")
        public ViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            icon = (ImageView) view.findViewById(R.id.img);
        }
    }

}
