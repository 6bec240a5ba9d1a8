/*
 * Robolectric tests of the main activity's library tabs over the three songs from Host.library:
 * albums, artists, songs, recently added, genres and short tracks. Its static helpers find a tab
 * by type, wait for its load, read row texts, click rows and look up ids, and other tests call
 * them. Loads run on task threads, so assertions go through shows(), which advances the clock
 * until the screen reaches the expected value. Playback checks read the bound
 * MediaPlaybackService's queue and position. The later tests walk from a tab into a
 * BrowserFragment, use row menus and selection mode, and send Back.
 */
package app.playback.binder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import app.background.ArtistFragment;
import app.base.BaseFragment;
import app.ui.adapter.AlbumAdapter;
import app.ui.adapter.ArtistAdapter;
import app.media.AppUtils;
import browser.BrowserFragment;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import mp3.music.download.player.music.search.activity.fayalaccessaudio;
import standin.media.MediaStoreStandIn;
import testhost.Host;
import testhost.Ui;

/** Issue 6: the library tabs of the main activity, from the stand-in folder's three songs. */
@RunWith(RobolectricTestRunner.class)
public class LibraryListsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File dir;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Host.library fills the folder with the three songs that every test expects.
        dir = Host.library(tmp.newFolder());
        activity = Ui.main(dir);
    }

    public static MediaPlaybackService service() {
        return (MediaPlaybackService) Host.service(MediaPlaybackService.class).get();
    }

    Fragment tab(int type) {
        return tab(activity, type);
    }

    /** Shows the library tab of a type (LibraryPagerAdapter) and returns its fragment. */
    public static Fragment tab(MainActivity activity, int type) {
        LibraryFragment lib = (LibraryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
        int pos = 0;
        while (lib.pagerAdapter.tabTypes[pos] != type) pos++;
        ((ViewPager2) lib.getView().findViewById(R.id.pager)).setCurrentItem(pos, false);
        Host.advance(100);
        BaseFragment f = (BaseFragment) lib.getChildFragmentManager().findFragmentByTag("f" + pos);
        // Returns only after the tab's loadState reports loaded, or after the 10 s bound.
        until(() -> f.loadState.loaded);
        return f;
    }

    /** Pumps (the clock moving on) until the condition holds, for at most 10 s. */
    public static void until(BooleanSupplier condition) {
        // The bound is wall time, while each round moves Robolectric's clock 20 ms. The final 50
        // ms lets the views bind what just loaded.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Host.advance(20);
        }
        Host.advance(50);
    }

    /** Asserts the value once the screen has settled on it (loads run on the task threads). */
    public static <T> void shows(T expected, Supplier<T> actual) {
        // The assertion comes after the wait, so a timeout still fails with the last value shown.
        until(() -> expected.equals(actual.get()));
        assertEquals(expected, actual.get());
    }

    public static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.rv);
    }

    /** Each shown row as the texts of its visible TextViews, each followed by '|'. */
    public static List<String> rows(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(rv.getChildAt(i), sb);
            out.add(sb.toString());
        }
        return out;
    }

    static void texts(View v, StringBuilder sb) {
        // Hidden TextViews add nothing. A TextView is never searched for children.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The first text of each row, each followed by ';'. */
    public static String firstTexts(RecyclerView rv) {
        StringBuilder sb = new StringBuilder();
        // Each row needs at least one visible text. Otherwise indexOf returns -1 and append
        // throws.
        for (String row : rows(rv)) sb.append(row, 0, row.indexOf('|')).append(';');
        return sb.toString();
    }

    public static void click(RecyclerView rv, int row) {
        rv.getChildAt(row).performClick();
        Host.advance(100);
    }

    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * The title must exist in the media store. With no match, moveToFirst fails and getLong
     * throws.
     */
    public static long idOf(String title) {
        android.database.Cursor c = Host.app().getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "title=?", new String[]{title}, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    @Test
    public void eachTabListsTheFolder() {
        // The tab types 0, 1, 2, 6 and 7 show albums, artists, songs, genres and short tracks,
        // each in alphabetical order.
        shows("First;Second;", () -> firstTexts(list(tab(0))));
        shows("Ann;Bob;", () -> firstTexts(list(tab(1))));
        shows("Alpha;Beta;Gamma;", () -> firstTexts(list(tab(2))));
        // recently added: all three (added in the same second, so in no set order)
        RecyclerView recent = list(tab(5));
        shows(3, recent::getChildCount);
        // Each lookahead needs its title somewhere in the text, so any order of the three passes.
        assertTrue(firstTexts(recent).matches("(?=.*Alpha;)(?=.*Beta;)(?=.*Gamma;).*"));
        shows("Jazz;Rock;", () -> firstTexts(list(tab(6))));
        // short tracks: under a minute, so the 70 s Gamma is left out
        shows("Alpha;Beta;", () -> firstTexts(list(tab(7))));
    }

    @Test
    public void tapPlaysFromTheRow() {
        RecyclerView rv = list(tab(5));
        List<String> rows = rows(rv);
        int gamma = 0;
        while (!rows.get(gamma).startsWith("Gamma|")) gamma++;
        click(rv, gamma);
        MediaPlaybackService svc = service();
        assertTrue(svc.playing);
        assertEquals("Gamma", svc.getTrackName());
        // The queue follows the tab's order, so the play position equals the tapped row.
        assertEquals(gamma, svc.playPos);
        assertEquals(3, MediaPlaybackService.getQueue(svc).length);
    }

    @Test
    public void albumArtistAndGenreOpenTheirSongs() {
        // Album First holds Alpha and Beta.
        click(list(tab(0)), 0);
        assertTrue(screen() instanceof BrowserFragment);
        shows("Alpha;Beta;", () -> firstTexts(list(screen())));

        activity.onBackPressed();
        Host.advance(100);
        // Artist row 1 is Bob, whose only song is Gamma. Tapping it queues Gamma alone.
        click(list(tab(1)), 1);
        shows("Gamma;", () -> firstTexts(list(screen())));
        click(list(screen()), 0);
        assertEquals("Gamma", service().getTrackName());
        assertArrayEquals(new long[]{idOf("Gamma")}, MediaPlaybackService.getQueue(service()));

        activity.onBackPressed();
        Host.advance(100);
        // Genre row 1 is Rock, holding Alpha and Beta.
        click(list(tab(6)), 1);
        shows("Alpha;Beta;", () -> firstTexts(list(screen())));
    }

    @Test
    public void rowMenuAddsToTheQueue() {
        // Songs row 2 starts Gamma with a queue of all three songs.
        click(list(tab(2)), 2);
        RecyclerView rv = list(tab(7));
        // Row 0 of short tracks is Alpha. Adding it to the queue appends it as the fourth entry
        // while Gamma keeps playing.
        rv.getChildAt(0).findViewById(R.id.img_menu).performClick();
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.action_addtoqueue).performClick();
        Host.advance(100);
        long[] queue = MediaPlaybackService.getQueue(service());
        assertEquals(4, queue.length);
        assertEquals("Gamma", service().getTrackName());
        assertEquals(idOf("Alpha"), queue[3]);
        assertFalse(popup.isShowing());
    }

    @Test
    public void multiSelectDeleteGoesThroughTheDeleteScreen() {
        ArtistFragment artists = (ArtistFragment) tab(1);
        // The long press on artist row 0, Ann, starts selection mode. The delete below then covers
        // both of Ann's songs.
        list(artists).getChildAt(0).performLongClick();
        Host.advance(100);
        // Calls the action-mode callback directly instead of tapping the toolbar item.
        artists.actionCallback.onActionItemClicked(artists.viewModel.actionMode,
                artists.viewModel.actionMode.getMenu().findItem(R.id.action_delete));
        Host.advance(100);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(fayalaccessaudio.class.getName(), started.getComponent().getClassName());
        // The id order is not fixed, so the ids are sorted before they are compared.
        long[] ids = started.getLongArrayExtra(AppUtils.ITEMS_KEY);
        Arrays.sort(ids);
        assertArrayEquals(new long[]{idOf("Alpha"), idOf("Beta")}, ids);
        assertEquals(502, started.getIntExtra("oprtn", 0));
        assertNull(artists.viewModel.actionMode);

        // once the screen has deleted a file it posts "filedel": the lists load again
        new File(dir, "a.wav").delete();
        // The rescan drops the deleted file from the media store, so the reload after "filedel" no
        // longer lists Alpha.
        MediaStoreStandIn.instance.scan(new File(dir, "a.wav"));
        EventBus.getDefault().post("filedel");
        Host.advance(100);
        shows("Beta;Gamma;", () -> firstTexts(list(tab(2))));
    }

    @Test
    public void backClosesTheSelectionFirst() {
        click(list(tab(0)), 0);
        BrowserFragment songs = (BrowserFragment) screen();
        shows("Alpha;Beta;", () -> firstTexts(list(songs)));
        // The long click on row 1 of album First, Beta, opens selection mode in the
        // BrowserFragment.
        list(songs).getChildAt(1).performLongClick();
        Host.advance(100);
        assertTrue(songs.state.actionMode != null);
        // The first Back only closes the selection and clears it, and the screen stays. The second
        // Back returns to the library.
        back();
        assertNull(songs.state.actionMode);
        assertTrue(songs.state.selectedPositions.isEmpty());
        assertTrue(screen() == songs);
        back();
        assertTrue(screen() instanceof LibraryFragment);
    }

    /** The Back key as the window delivers it. */
    void back() {
        // Sent through the decor view, so the key takes the window's normal path to the focused
        // views and the activity.
        View decor = activity.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.advance(100);
    }

    @Test
    public void shuffleAllPlaysEverySong() {
        tab(2).getView().findViewById(R.id.txt_shuffle).performClick();
        Host.advance(100);
        assertTrue(service().playing);
        // The array is sorted as a clone, which leaves whatever array getQueue returned untouched.
        long[] queue = MediaPlaybackService.getQueue(service()).clone();
        Arrays.sort(queue);
        assertArrayEquals(new long[]{idOf("Alpha"), idOf("Beta"), idOf("Gamma")}, queue);
    }

    @Test
    public void fastScrollLettersFollowTheRowAsked() {
        AlbumAdapter albums = (AlbumAdapter) list(tab(0)).getAdapter();
        ArtistAdapter artists = (ArtistAdapter) list(tab(1)).getAdapter();
        // rows are bound last to first or first to last: each letter must be its own row's
        assertEquals("F", albums.getSectionName(0));
        assertEquals("S", albums.getSectionName(1));
        assertEquals("B", artists.getSectionName(1));
        assertEquals("A", artists.getSectionName(0));
    }

    @Test
    public void sortChangesTheOrder() {
        RecyclerView rv = list(tab(0));
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_songsn));
        Host.advance(100);
        // The first sort item puts Second before First. action_asc brings back First before
        // Second.
        shows("Second;First;", () -> firstTexts(rv));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_asc));
        Host.advance(100);
        shows("First;Second;", () -> firstTexts(rv));
    }
}
