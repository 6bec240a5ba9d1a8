/*
 * Robolectric tests that drive the main activity's folder tab, its duplicate finder and the video
 * player's subtitle picker over real files written to the test's storage. Each test first lays out
 * files with the Host helpers and scans them with Host.media. It then builds MainActivity through
 * start() and settles the UI. Finally it asserts on the row texts from Ui.rows and on the static
 * MainActivity.playbackService. setUp grants media permissions and makes the playback service
 * bindable before any activity exists, because the activity binds to it while it is being set up.
 */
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
import java.util.ArrayList;
import java.util.Collections;

import app.filepicker.FilePickerFragment;
import app.permission.PermissionUtils;
import app.playback.binder.LibraryFragment;
import app.ui.duplicate.DuplicateFilesFragment;
import app.video.helper.VideoPlaylistHelper;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import mp3.music.download.player.music.search.vid.VideoActivity;
import songs.SongsFragment;
import testhost.Host;
import testhost.Ui;
import testhost.Videos;

/** Issue 12: the folders tab, the duplicate finder and the file picker. */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {
    /**
     * A fresh folder for each test, deleted afterwards. The duplicate and picker tests use it so
     * that their files never reach the Music library of the other tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * start() replaces this, so a second start() gives a new activity that reads whatever the
     * first one saved.
     */
    MainActivity activity;

    @Before
    public void setUp() {
        // Granted before the activity is built, so its permission check passes and the library
        // loads at once.
        shadowOf(Host.app()).grantPermissions(PermissionUtils.mediaPermissions());
        Host.bindable(MediaPlaybackService.class);
    }

    /** The library in Music under the storage root, with Delta in its subfolder Sub. */
    void startWithMusicFolder() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Host.library(music);
        // Host.wav is called after Host.library, so Delta lands in Music/Sub next to the three
        // files the asserted rows show in Music (a.wav, b.wav and c.wav).
        Host.wav(new File(music, "Sub"), "d.wav", 2000, "Delta", "Cy", "Third", "Pop", 2003, 1);
        // The scan runs after every file is written, so the media store sees all four songs.
        Host.media(music);
        start();
    }

    void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the loads the activity posted while starting finish before anything is asserted.
        Ui.settle();
    }

    /**
     * The row is a child index among the laid-out views, not an adapter position. That matches
     * only while the whole list fits on screen, as these short lists do.
     */
    static void tap(RecyclerView rv, int row) {
        rv.getChildAt(row).performClick();
        Ui.settle();
    }

    @Test
    public void folderTabListsEntersGoesBackAndPlaysTheTappedFilesFolder() throws Exception {
        startWithMusicFolder();
        FolderFragment folders = (FolderFragment) Ui.tab(activity, 3);
        RecyclerView rv = folders.recyclerView;
        // Row 0 is always the parent entry "...". The storage root holds only Music.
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

        // Row 2 is a.wav, after "..." and Sub, so Alpha plays.
        tap(rv, 2);
        assertEquals("Alpha", MainActivity.playbackService.getTrackName());
        // the folder with its subfolder, by path: Sub/d.wav, a.wav, b.wav, c.wav
        assertEquals(4, MainActivity.playbackService.getQueue().length);
        // The queue is ordered by path, so Sub/d.wav comes first and a.wav sits at index 1.
        assertEquals(1, MainActivity.playbackService.getCurrentIndex());
    }

    @Test
    public void tappingAFileTheMediaStoreHasNotSeenPlaysThatFile() throws Exception {
        startWithMusicFolder();
        // e.wav is written after Host.media scanned the folder, so only the folder listing knows
        // it and the media store does not.
        Host.wav(new File(Environment.getExternalStorageDirectory(), "Music"), "e.wav", 2000, "Echo", "Cy", "Third", "Pop", 2003, 2);
        FolderFragment folders = (FolderFragment) Ui.tab(activity, 3);
        RecyclerView rv = folders.recyclerView;
        tap(rv, 1);
        assertEquals("...;Sub;a.wav;b.wav;c.wav;e.wav;", Ui.rows(rv));
        // Row 5 is e.wav. The queue then holds Sub/d.wav, a.wav, b.wav, c.wav and e.wav, five
        // entries.
        tap(rv, 5);
        assertEquals("Echo", MainActivity.playbackService.getTrackName());
        assertEquals(5, MainActivity.playbackService.getQueue().length);
    }

    @Test
    public void excludingAFolderRemovesItsSongsFromTheSongsList() throws Exception {
        startWithMusicFolder();
        // The Songs tab (type 2) lists every title in alphabetical order, Delta included, before
        // anything is excluded.
        assertEquals("Alpha;Beta;Delta;Gamma;", Ui.rows(((SongsFragment) Ui.tab(activity, 2)).recyclerView));
        RecyclerView rv = ((FolderFragment) Ui.tab(activity, 3)).recyclerView;
        tap(rv, 1);
        // Inside Music, row 1 is Sub, so the exclude action applies to the folder that holds
        // Delta.
        rv.getChildAt(1).findViewById(R.id.img_menu).performClick();
        Ui.menu(R.id.action_exclude);

        // A second activity rebuilds the Songs list from what the exclusion saved, which is why
        // Delta is gone only after the restart.
        start();
        assertEquals("Alpha;Beta;Gamma;", Ui.rows(((SongsFragment) Ui.tab(activity, 2)).recyclerView));
    }

    @Test
    public void duplicateFinderFindsTwoIdenticalFilesAndNotAThirdAndBackLeavesIt() throws Exception {
        File dir = Host.library(tmp.newFolder());
        // copy.wav has the same bytes as a.wav. b.wav and c.wav differ, so only the Alpha pair
        // counts as duplicates.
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
        // Here both the down and the up event are sent, whereas the folder tab's Back needed only
        // ACTION_DOWN.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Ui.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof LibraryFragment);
    }

    @Test
    public void filePickerHandsThePickedSubtitleFileToTheVideoPlayer() throws Exception {
        File dir = tmp.newFolder("Clips");
        File video = Videos.mp4(dir, "one.mp4", 90000);
        // The single subtitle cue shows "Hello" from 0 to 60 s, so any position in the first
        // minute should display it.
        Files.write(new File(dir, "other.srt").toPath(), "1\n00:00:00,000 --> 00:01:00,000\nHello\n\n".getBytes());
        Host.media(dir);
        VideoPlaylistHelper.playVideos(Host.app(), new ArrayList<>(Collections.singletonList(video.getPath())), 0);
        // The player is built from the intent that playVideos started, so it gets the same extras
        // as a real launch.
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, shadowOf(Host.app()).getNextStartedActivity()).setup().get();
        // One second into the video, well inside the cue.
        Host.advance(1000);
        shadowOf(player).clickMenuItem(R.id.sel_sub_file);
        Ui.settle();
        FilePickerFragment picker = (FilePickerFragment) player.getSupportFragmentManager().findFragmentByTag("subtitle");
        RecyclerView list = picker.getView().findViewById(android.R.id.list);
        // the folder of the video, listed by the picker's loader (its own thread): parent row, then the subtitle file
        for (int i = 0; i < 30 && !Ui.rows(list).equals(";other.srt;"); i++) {
            Thread.sleep(100);
            Ui.settle();
        }
        // The parent row has no text, so the listing reads ";other.srt;". Child 1 below is
        // therefore the subtitle file.
        assertEquals(";other.srt;", Ui.rows(list));
        list.getChildAt(1).performClick();
        String shown = "";
        // The subtitle is loaded off the main thread too, so this polls up to about 3 s for the
        // displayed text.
        for (int i = 0; i < 30 && !shown.equals("Hello"); i++) {
            Thread.sleep(100);
            Ui.settle();
            shown = player.subtitleDisplay.getText().toString().trim();
        }
        assertEquals("Hello", shown);
        // Picking a file closes the picker. Either it is still being removed or it is already
        // detached.
        assertTrue(picker.isRemoving() || !picker.isAdded());
    }
}
