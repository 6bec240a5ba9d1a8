/*
 * Feeds the navigation drawer list from the nav_drawer menu resource. The constructor inflates
 * that menu into a PopupMenu, and the item count and binding then read its menu items by index.
 * Each row shows the item's title and icon, and no click handling is set here.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import mp3.music.download.player.music.search.R;

public final class NavDrawerAdapter extends RecyclerView.Adapter {
    public final LayoutInflater inflater;
    public final PopupMenu popupMenu;

    @Override
    public final int getItemCount() {
        // There is one row per menu item, so a new entry in the menu resource adds a row without
        // code changes.
        return this.popupMenu.getMenu().size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        NavDrawerViewHolder navDrawerViewHolder = (NavDrawerViewHolder) viewHolder;
        MenuItem item = this.popupMenu.getMenu().getItem(i);
        navDrawerViewHolder.titleView.setText(item.getTitle());
        navDrawerViewHolder.iconView.setImageDrawable(item.getIcon());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Reuses the inflater built once in the constructor rather than taking one from the
        // parent.
        View inflate = this.inflater.inflate(R.layout.nav_drawer_row, viewGroup, false);
        return new NavDrawerViewHolder(inflate);
    }

    public NavDrawerAdapter(FragmentActivity fragmentActivity) {
        LayoutInflater from = LayoutInflater.from(fragmentActivity);
        this.inflater = from;
        // the drawer entries come from a menu resource held by an unattached popup menu
        PopupMenu popupMenu = new PopupMenu(fragmentActivity, null);
        this.popupMenu = popupMenu;
        popupMenu.getMenuInflater().inflate(R.menu.nav_drawer, popupMenu.getMenu());
    }
}
