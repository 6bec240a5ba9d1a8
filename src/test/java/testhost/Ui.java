package testhost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.robolectric.Robolectric;

import java.io.File;

import app.media.MediaStoreUtils;
import app.permission.PermissionUtils;
import app.playback.binder.LibraryFragment;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;

/** Screen steps for tests: start the main activity, let the app settle, open a library tab, read list rows, pick a menu item. */
public final class Ui {
    private Ui() {
    }

    /** Tasks finish, their results reach the main thread, and the next frames lay the views out. */
    public static void settle() {
        Host.pump();
        Host.advance(100);
    }

    /** Starts the main activity, with the audio permission and no service of an earlier test, over the songs in dir. */
    public static MainActivity main(File dir) {
        // Both statics outlive a test, so a leftover one would point at the service of an earlier
        // test's app.
        MainActivity.playbackService = null;
        MediaStoreUtils.playbackService = null;
        // Granted before setup(), so the activity's checks during create and resume already see
        // the permission.
        shadowOf(Host.app()).grantPermissions(PermissionUtils.audioPermissions());
        Host.media(dir);
        Host.bindable(MediaPlaybackService.class);
        // setup() runs create, start and resume, so everything registered above must be in place
        // first.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.advance(100);
        return activity;
    }

    /** Shows the library tab of the given type (LibraryPagerAdapter) and returns its fragment. */
    public static Fragment tab(FragmentActivity activity, int type) {
        // A container without a LibraryFragment gives null here, and the next line then fails with
        // a NullPointerException.
        LibraryFragment lib = (LibraryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
        // The loop has no bound: a type missing from tabTypes ends in
        // ArrayIndexOutOfBoundsException.
        int pos = 0;
        while (lib.pagerAdapter.tabTypes[pos] != type) pos++;
        ((ViewPager2) lib.getView().findViewById(R.id.pager)).setCurrentItem(pos, false);
        settle();
        // FragmentStateAdapter tags each page "f" plus its item id, which equals pos only while
        // item ids are positions.
        return lib.getChildFragmentManager().findFragmentByTag("f" + pos);
    }

    /** The titles (R.id.txt_title) of the shown rows, each followed by ';'. */
    public static String rows(RecyclerView rv) {
        StringBuilder sb = new StringBuilder();
        // Only attached children count, so rows scrolled off or not laid out yet are left out.
        for (int i = 0; i < rv.getChildCount(); i++) {
            sb.append(((TextView) rv.getChildAt(i).findViewById(R.id.txt_title)).getText()).append(';');
        }
        return sb.toString();
    }

    /** Taps the row's ⋮ and the menu item, then starts the screen the item asked for and returns it. */
    public static <T extends Activity> T rowMenu(RecyclerView rv, int row, int item, Class<T> screen) {
        // row indexes the attached children: 0 is the first row shown, not necessarily adapter
        // item 0.
        rv.getChildAt(row).findViewById(R.id.img_menu).performClick();
        menu(item);
        // getNextStartedActivity takes the intent off the queue; if the item started nothing it is
        // null and getComponent fails.
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Built from the captured intent so the screen gets its extras.
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        settle();
        return activity;
    }

    /** Taps the item of the row menu that is showing (a PopupMenu list or the app's PopupMenuHelper rows). */
    public static void menu(int id) {
        View content = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
        if (content instanceof ListView) {
            ListView list = (ListView) content;
            // Items are matched by id, so their order in the menu does not matter; an id that is
            // not there taps nothing.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                    list.performItemClick(null, i, 0);
                }
            }
        } else {
            // Here the menu id is also the view id of the helper's row; a missing one fails with a
            // NullPointerException.
            content.findViewById(id).performClick();
        }
        settle();
    }
}
