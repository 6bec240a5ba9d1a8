package app.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.permission.PermissionUtils;
import app.playback.binder.LibraryFragment;
import app.ui.duplicate.DuplicateFilesFragment;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import songs.SongsFragment;
import testhost.Host;
import testhost.Ui;

/** Issue 12: the folders tab and the duplicate finder. */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    MainActivity activity;

    @Before
    public void setUp() {
        shadowOf(Host.app()).grantPermissions(PermissionUtils.audioPermissions());
        Host.bindable(MediaPlaybackService.class);
    }

    /** The library in Music under the storage root, with Delta in its subfolder Sub. */
    void startWithMusicFolder() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Host.library(music);
        Host.wav(new File(music, "Sub"), "d.wav", 2000, "Delta", "Cy", "Third", "Pop", 2003, 1);
        Host.media(music);
        start();
    }

    void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle();
    }

    static void tap(RecyclerView rv, int row) {
        rv.getChildAt(row).performClick();
        Ui.settle();
    }

    @Test
    public void folderTabListsEntersGoesBackAndPlaysTheTappedFilesFolder() throws Exception {
        startWithMusicFolder();
        FolderFragment folders = (FolderFragment) Ui.tab(activity, 3);
        RecyclerView rv = folders.recyclerView;
        assertEquals("...;Music;", Ui.rows(rv));
        tap(rv, 1);
        assertEquals("...;Sub;a.wav;b.wav;c.wav;", Ui.rows(rv));
        tap(rv, 1);
        assertEquals("...;d.wav;", Ui.rows(rv));
        // Back (the tab's view holds the focus, as its onResume asks)
        folders.getView().requestFocus();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Ui.settle();
        assertEquals("...;Sub;a.wav;b.wav;c.wav;", Ui.rows(rv));

        tap(rv, 2);
        // (the service's names are shifted: getAlbumArtPath is the title, getCurrentIndex the queue position)
        assertEquals("Alpha", MainActivity.playbackService.getAlbumArtPath());
        // the folder with its subfolder, by path: Sub/d.wav, a.wav, b.wav, c.wav
        assertEquals(4, MainActivity.playbackService.getQueue().length);
        assertEquals(1, MainActivity.playbackService.getCurrentIndex());
    }

    @Test
    public void excludingAFolderRemovesItsSongsFromTheSongsList() throws Exception {
        startWithMusicFolder();
        assertEquals("Alpha;Beta;Delta;Gamma;", Ui.rows(((SongsFragment) Ui.tab(activity, 2)).recyclerView));
        RecyclerView rv = ((FolderFragment) Ui.tab(activity, 3)).recyclerView;
        tap(rv, 1);
        rv.getChildAt(1).findViewById(R.id.img_menu).performClick();
        Ui.menu(R.id.action_exclude);

        start();
        assertEquals("Alpha;Beta;Gamma;", Ui.rows(((SongsFragment) Ui.tab(activity, 2)).recyclerView));
    }

    @Test
    public void duplicateFinderFindsTwoIdenticalFilesAndNotAThirdAndBackLeavesIt() throws Exception {
        File dir = Host.library(tmp.newFolder());
        Files.copy(new File(dir, "a.wav").toPath(), new File(dir, "copy.wav").toPath());
        Host.media(dir);
        start();
        activity.startAction(R.id.nav_duplicate);
        Ui.settle();
        DuplicateFilesFragment dup = (DuplicateFilesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
        assertEquals("Alpha;Alpha;", Ui.rows(dup.recyclerView));
        assertEquals(2, dup.adapter.getItemCount());
        // Back leaves the screen for the library
        dup.getView().requestFocus();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Ui.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof LibraryFragment);
    }
}
