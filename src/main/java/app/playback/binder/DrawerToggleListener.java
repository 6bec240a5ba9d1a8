/*
 * Keeps FragmentDrawer's drawerOpen flag in step with the drawer, and on each open and close asks
 * the host activity to rebuild its options menu when the drawer fragment has one.
 */
package app.playback.binder;

import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.FragmentDrawer;

public final class DrawerToggleListener extends ActionBarDrawerToggle {

    public final FragmentDrawer drawer;

    public DrawerToggleListener(FragmentDrawer drawer, FragmentActivity activity, DrawerLayout layout, Toolbar toolbar) {
        // The two strings are the accessibility descriptions for the open and close actions.
        super(activity, layout, toolbar, R.string.drawer_open, R.string.drawer_close);
        this.drawer = drawer;
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        FragmentDrawer f = drawer;
        f.drawerOpen = false;
        // Failures such as a fragment with no activity are printed and swallowed, so the
        // drawerOpen change still stands in both callbacks.
        try {
            if (f.hasOptionsMenu) f.getActivity().invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        FragmentDrawer f = drawer;
        super.onDrawerOpened(drawerView);
        try {
            if (f.hasOptionsMenu) f.getActivity().invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
        f.drawerOpen = true;
    }
}
