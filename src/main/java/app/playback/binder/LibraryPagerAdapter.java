/*
 * Supplies the library pager with one page per entry of the application's tab order and builds the
 * fragment for each tab type on demand. Page titles are looked up by tab type. While creating
 * pages of types 3, 4, 5 and 7, it records their positions in the host fragment's tabPositions.
 */
package app.playback.binder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.album.AlbumFragment;
import app.background.ArtistFragment;
import app.filebrowser.FolderFragment;
import app.base.BaseFragment;
import mp3.music.download.player.music.search.MyApplication;
import songs.SongsFragment;
import videos.DirectoryListener;

/**
 * The {@link FragmentStateAdapter} used by the {@link LibraryFragment}'s ViewPager2.
 */
public final class LibraryPagerAdapter extends FragmentStateAdapter {
    public final LibraryFragment host;
    public final int[] tabTypes;
    public final String[] titles;

    public LibraryPagerAdapter(LibraryFragment host, FragmentManager fragmentManager, Lifecycle lifecycle, String[] titles) {
        super(fragmentManager, lifecycle);
        this.host = host;
        // The tab order holds tab types, not pages; its length is the page count.
        tabTypes = MyApplication.getTabOrder();
        this.titles = titles;
    }

    @Override
    public final Fragment createFragment(int position) {
        BaseFragment fragment;
        // Types 0 and 6 map to different album fragments, and any type outside 0 to 7 falls back
        // to the same page as type 0.
        switch (tabTypes[position]) {
            case 0:
                fragment = new ui.album.AlbumFragment();
                break;
            case 1:
                fragment = new ArtistFragment();
                break;
            case 2:
                fragment = new SongsFragment();
                break;
            case 3:
                fragment = new FolderFragment();
                this.host.tabPositions[0] = position;
                break;
            case 4:
                fragment = new DirectoryListener();
                this.host.tabPositions[1] = position;
                break;
            case 5:
                fragment = new app.album3.AlbumFragment();
                this.host.tabPositions[2] = position;
                break;
            case 6:
                fragment = new app.album2.AlbumFragment();
                break;
            case 7:
                fragment = new AlbumFragment();
                this.host.tabPositions[3] = position;
                break;
            default:
                fragment = new ui.album.AlbumFragment();
        }

        return fragment;
    }

    /** The title of the tab at a position: titles are held by tab type. */
    public final String getPageTitle(int position) {
        // With a tab order starting {2, 0}, position 0 gets titles[2] and position 1 gets
        // titles[0]; a type outside the titles array yields an empty title.
        int type = tabTypes[position];
        return type >= 0 && type < titles.length ? titles[type] : "";
    }

    @Override
    public final int getItemCount() {
        return tabTypes.length;
    }
}
