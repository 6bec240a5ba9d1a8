/*
 * Exercises playlists and the favourites list end to end. Each test seeds the Room database
 * through PlaylistDao and PlaylistHelper, drives MainActivity's playlist screens (AlbumFragment
 * for the list of playlists, PlaylistFragment for one playlist's songs) through menus, dialogs and
 * drags, then checks both the rows shown and what the database holds. Helpers from
 * LibraryListsTest find song ids by title, read the first text of each row, and wait with shows or
 * until for the asynchronous loads to settle. The database lives for the whole process, so setUp
 * empties it before each test.
 */
package app.playlist;

import static app.playback.binder.LibraryListsTest.click;
import static app.playback.binder.LibraryListsTest.firstTexts;
import static app.playback.binder.LibraryListsTest.idOf;
import static app.playback.binder.LibraryListsTest.rows;
import static app.playback.binder.LibraryListsTest.shows;
import static app.playback.binder.LibraryListsTest.until;
import static app.playback.binder.LibraryListsTest.service;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;

import app.playback.binder.LibraryListsTest;
import app.playlist.db.PlaylistDao;
import app.ui.adapter2.AlbumFragment;
import app.ui.adapter2.DragCallback;
import app.ui.adapter2.DragCallback2;
import app.ui.adapter2.PlaylistFragment;
import app.ui.adapter2.TrackAdapter;
import entity.PlaylistEntity;
import entity.SongEntity;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import mp3.music.download.player.music.search.db.AppDatabase;
import mp3.music.download.player.music.search.drag_recycler.ItemTouchHelperAdapter;
import mp3.music.download.player.music.search.drag_recycler.SimpleItemTouchHelperCallback;
import testhost.Host;
import testhost.Ui;

/** Issue 7: playlists and favourites on the Room database, from the main activity. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The library's media folder, kept so a test can delete a song's file.
     */
    File dir;
    MainActivity activity;
    PlaylistDao dao;

    @Before
    public void setUp() throws Exception {
        dir = Host.library(tmp.newFolder());
        // Ui.main starts the main activity over that library.
        activity = Ui.main(dir);
        // the database is one per process: start each test empty
        AppDatabase.getInstance(activity).clearAllTables();
        // Tests seed playlists and read back what the screens stored through this DAO.
        dao = AppDatabase.getInstance(activity).playlistDao();
    }

    Fragment screen() {
        // The fragment now in the main content area, which changes as screens are opened or
        // closed.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    RecyclerView list() {
        return screen().getView().findViewById(R.id.rv);
    }

    void openPlaylists() {
        // Opens the playlist list by its navigation action and waits until its rows are loaded, so
        // tests read a complete list.
        activity.startAction(R.id.nav_playlist);
        Host.advance(100);
        assertTrue(screen() instanceof AlbumFragment);
        until(() -> ((AlbumFragment) screen()).loadState.loaded);
    }

    static AlertDialog dialog() {
        // Throws ClassCastException if the latest dialog is some other kind.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static EditText editText(View v) {
        // Depth-first search of the view tree: returns the first EditText found, or null if there
        // is none.
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    static void type(String text) {
        // Searches the dialog's whole window, since the name field is not looked up by id.
        editText(dialog().getWindow().getDecorView()).setText(text);
    }

    static void ok() {
        // Taps the positive button, then advances so the work it starts can finish.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.advance(100);
    }

    /** ⋮ of a row of the playlist screens (a PopupMenu), then one of its items. */
    void rowMenu(int row, int itemId) {
        // The row index counts laid-out children, so the row must be on screen.
        list().getChildAt(row).findViewById(R.id.img_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the chosen item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        Host.advance(100);
    }

    /** A playlist as the create job makes it: the next order, then the songs. */
    long playlist(String name, String... titles) {
        // Reads the highest sort order and adds one, so a new playlist sorts after those made
        // before it; the id is the first inserted row's.
        long id = dao.insertPlaylists(new PlaylistEntity(name, dao.getMaxPlaylistSortOrder() + 1))[0];
        long[] ids = new long[titles.length];
        // Each title becomes its song id through idOf.
        for (int i = 0; i < titles.length; i++) ids[i] = idOf(titles[i]);
        PlaylistHelper.addSongs(activity, id, ids);
        return id;
    }

    String songs(long playlistId) {
        StringBuilder sb = new StringBuilder();
        // Titles in the order the DAO returns them, each followed by ';', e.g. "Alpha;Beta;", and
        // "" for an empty playlist.
        for (Object s : dao.getDetailsByPlaylistIds(new long[]{playlistId})) sb.append(((SongEntity) s).title).append(';');
        return sb.toString();
    }

    /** What ItemTouchHelper does while a row is dragged over its neighbours and dropped. */
    static void drag(RecyclerView rv, int from, int to) {
        ItemTouchHelperAdapter a = (ItemTouchHelperAdapter) rv.getAdapter();
        // Track rows use DragCallback2; every other list uses DragCallback.
        SimpleItemTouchHelperCallback callback = a instanceof TrackAdapter ? new DragCallback2(a) : new DragCallback(a);
        RecyclerView.ViewHolder moving = rv.findViewHolderForAdapterPosition(from);
        // Moves one neighbour at a time, as a live drag does: from 2 to 0 this calls onMove with
        // the rows at 1 and then 0, always for the same moving holder.
        for (int p = from; p != to; p += to > from ? 1 : -1) {
            callback.onMove(rv, moving, rv.findViewHolderForAdapterPosition(to > from ? p + 1 : p - 1));
            Host.advance(100);
        }
        // clearView is the drop; tests reopen the screen afterwards, so the check is on the stored
        // order, not only the shown one.
        callback.clearView(rv, moving);
        Host.advance(100);
    }

    @Test
    public void createAddFromTheLibraryOpenAndPlay() {
        openPlaylists();
        // Creating through the options menu leaves a name dialog open for type and ok.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_new_playlist));
        type("Mix");
        ok();
        shows("Mix;", () -> firstTexts(list()));

        activity.onBackPressed();
        Host.advance(100);
        // Rows 0 and 2 of the songs tab are Alpha and Gamma.
        for (int row : new int[]{0, 2}) {
            RecyclerView songs = LibraryListsTest.list(LibraryListsTest.tab(activity, 2));
            songs.getChildAt(row).findViewById(R.id.img_menu).performClick();
            // The row menu is a popup window, found as the application's latest popup.
            shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.action_addtoplaylist).performClick();
            // Waits for the playlist chooser; its list view can be absent until the dialog is
            // built.
            until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().getListView() != null && dialog().isShowing());
            // Item 1 of the chooser is expected to be Mix, as the song count checked below shows.
            dialog().getListView().performItemClick(null, 1, 1);
            Host.advance(100);
        }

        openPlaylists();
        // "Mix|2 " is the playlist row with two songs.
        shows(true, () -> rows(list()).get(0).startsWith("Mix|2 "));
        click(list(), 0);
        assertTrue(screen() instanceof PlaylistFragment);
        shows("Alpha;Gamma;", () -> firstTexts(list()));
        // Playing from the playlist queues only its songs, with the tapped one current.
        click(list(), 1);
        assertEquals("Gamma", service().getTrackName());
        assertArrayEquals(new long[]{idOf("Alpha"), idOf("Gamma")}, MediaPlaybackService.getQueue(service()));
    }

    @Test
    public void renames() {
        playlist("Road", "Alpha");
        openPlaylists();
        rowMenu(0, R.id.action_rename);
        type("Trip");
        ok();
        shows("Trip;", () -> firstTexts(list()));
    }

    @Test
    public void dragReordersPlaylistsAndTheirSongs() {
        playlist("Road", "Alpha", "Beta", "Gamma");
        playlist("Home");
        openPlaylists();
        // Road was made first and so sat above Home; dropping it on row 1 must save the new order.
        drag(list(), 0, 1);
        openPlaylists();
        shows("Home;Road;", () -> firstTexts(list()));

        click(list(), 1);
        shows("Alpha;Beta;Gamma;", () -> firstTexts(list()));
        // Gamma, the last song, is dragged to the top.
        drag(list(), 2, 0);
        // Backing out and reopening Road reloads its songs from the database.
        activity.onBackPressed();
        Host.advance(100);
        click(list(), 1);
        shows("Gamma;Alpha;Beta;", () -> firstTexts(list()));
    }

    @Test
    public void removesASong() {
        long road = playlist("Road", "Alpha", "Beta");
        openPlaylists();
        click(list(), 0);
        shows("Alpha;Beta;", () -> firstTexts(list()));
        // Removes the first song of the open playlist.
        rowMenu(0, R.id.action_remove);
        shows("Beta;", () -> firstTexts(list()));
        // The database drops the song too, not only the row.
        assertEquals("Beta;", songs(road));
    }

    @Test
    public void deletesThePlaylist() {
        long road = playlist("Road", "Alpha");
        playlist("Home");
        openPlaylists();
        // Delete asks for confirmation before anything is removed.
        rowMenu(0, R.id.action_delete);
        ok();
        shows("Home;", () -> firstTexts(list()));
        // Deleting a playlist removes its songs from the database as well.
        assertEquals("", songs(road));
    }

    @Test
    public void multiSelectDeleteConfirmsWithTheNames() {
        playlist("Road");
        playlist("Home");
        playlist("Gym");
        openPlaylists();
        AlbumFragment screen = (AlbumFragment) screen();
        // A long click starts the selection with Road; a plain click then adds Gym, leaving Home
        // unselected.
        list().getChildAt(0).performLongClick();
        click(list(), 2);
        // The action item is fired through the callback with the screen's own action mode.
        screen.actionModeCallback.onActionItemClicked(screen.viewModel.actionMode,
                screen.viewModel.actionMode.getMenu().findItem(R.id.action_delete));
        Host.advance(100);
        // The confirmation lists the chosen names numbered in list order.
        assertEquals("1. Road\n2. Gym\n", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        ok();
        shows("Home;", () -> firstTexts(list()));
    }

    @Test
    public void listAndSongRules() {
        // playlists that share an order are each listed (one row per playlist, not per order)
        long road = dao.insertPlaylists(new PlaylistEntity("Road", 1))[0];
        // Both playlists get sort order 1.
        dao.insertPlaylists(new PlaylistEntity("Home", 1));
        // a song already in the playlist is not added twice; new ones go after the last
        assertEquals(2, (int) PlaylistHelper.addSongs(activity, road, new long[]{idOf("Beta"), idOf("Gamma")}));
        // Gamma is already in Road, so only Alpha is added: the count is of songs actually added,
        // and Road is now Beta, Gamma, Alpha.
        assertEquals(1, (int) PlaylistHelper.addSongs(activity, road, new long[]{idOf("Gamma"), idOf("Alpha")}));
        openPlaylists();
        // Two rows, although both playlists share one sort order.
        assertEquals(2, list().getChildCount());
        // a song whose file is gone leaves the playlist when it is opened
        new File(dir, "b.wav").delete();
        // With a shared order, which row comes first is open, so Road is opened wherever it sits;
        // the expected list shows Beta is the song whose file went.
        click(list(), firstTexts(list()).startsWith("Road") ? 0 : 1);
        shows("Gamma;Alpha;", () -> firstTexts(list()));
        // Opening the playlist also removes Beta from the database, not only from the screen.
        assertEquals("Gamma;Alpha;", songs(road));
    }

    @Test
    public void emptyOrTakenNamesAreRefused() {
        playlist("Road");
        openPlaylists();
        shadowOf(activity).clickMenuItem(R.id.action_new_playlist);
        View okButton = dialog().getButton(AlertDialog.BUTTON_POSITIVE);
        // OK starts disabled while the name is empty.
        assertFalse(okButton.isEnabled());
        type("Road");
        // A taken name is refused only on an exact match; Roads, which merely begins with it, is
        // accepted.
        assertFalse(okButton.isEnabled());
        type("Roads");
        assertTrue(okButton.isEnabled());
    }

    @Test
    public void favouriteToggles() {
        // Playing Gamma, row 2 of the songs tab, makes it the song the favourite action applies
        // to.
        click(LibraryListsTest.list(LibraryListsTest.tab(activity, 2)), 2);
        Intent fav = new Intent(activity, MediaPlaybackService.class).setAction(MediaPlaybackService.FAVORITE_ACTION);
        activity.startService(fav);
        // The favourites playlist is looked up by its localized name; the first action adds the
        // playing song.
        shows("Gamma;", () -> songs(dao.getPlaylistIdByName(activity.getString(R.string.favorite))));
        activity.startService(fav);
        // A second action on the same song removes it again.
        shows("", () -> songs(dao.getPlaylistIdByName(activity.getString(R.string.favorite))));
    }
}
