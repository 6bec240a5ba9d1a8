/*
 * Drives the main activity under Robolectric to delete and rename songs and videos through their
 * row menus, then checks the files on disk and the rows on screen. setUp grants audio permissions
 * and hands the test host a fresh folder under the app's external root as the library, with a clip
 * in a Clips subfolder. It then starts the activity. Each test opens a row menu through Ui, which
 * returns the access screen started for that action. Renames go through the latest alert dialog:
 * its first EditText takes the new name, then the positive button is pressed.
 */
package mp3.music.download.player.music.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.media.AppUtils;
import app.permission.PermissionUtils;
import mp3.music.download.player.music.search.R;
import songs.SongsFragment;
import standin.media.MediaStandIns;
import testhost.Host;
import testhost.Ui;
import testhost.Videos;

/** Issue 12: deleting and renaming audio and video files from their row menus. */
@RunWith(RobolectricTestRunner.class)
public class FileAccessTest {
    MainActivity activity;
    File music;

    @Before
    public void setUp() throws Exception {
        shadowOf(Host.app()).grantPermissions(PermissionUtils.audioPermissions());
        // the files lie in the storage the app edits without a storage-access grant
        new File(AppUtils.EXTERNAL_ROOT).mkdirs();
        // A new temporary directory for each run keeps tests from seeing each other's files while
        // staying under the external root.
        music = Files.createTempDirectory(new File(AppUtils.EXTERNAL_ROOT).toPath(), "music").toFile();
        Host.library(music);
        Videos.mp4(new File(music, "Clips"), "trip.mp4", 5000);
        Host.media(music);
        Host.bindable(MediaPlaybackService.class);
        // The activity is built only after the media and the playback service are registered, so
        // its lists load from them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle();
    }

    /** Types the name into the rename dialog and confirms. */
    static void rename(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.settle();
    }

    /**
     * Searches the view tree depth first and returns the first EditText in child order, or null
     * when the tree holds none.
     */
    static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void deletingASongRemovesTheFileAndItsRow() {
        RecyclerView rv = ((SongsFragment) Ui.tab(activity, 2)).recyclerView;
        assertEquals("Alpha;Beta;Gamma;", Ui.rows(rv));
        // Row 0 is Alpha, backed by a.wav, as the file check below shows. answerRequest plays the
        // user's answer to the screen's delete request.
        fayalaccessaudio screen = Ui.rowMenu(rv, 0, R.id.action_delete, fayalaccessaudio.class);
        MediaStandIns.answerRequest(screen, true);
        Ui.settle();
        assertFalse(new File(music, "a.wav").exists());
        assertEquals("Beta;Gamma;", Ui.rows(rv));
        // The access screen finishes after a delete, and after a refusal too, as the next test
        // checks.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusingTheDeleteKeepsTheFileAndSaysItFailed() {
        RecyclerView rv = ((SongsFragment) Ui.tab(activity, 2)).recyclerView;
        fayalaccessaudio screen = Ui.rowMenu(rv, 0, R.id.action_delete, fayalaccessaudio.class);
        MediaStandIns.answerRequest(screen, false);
        Ui.settle();
        assertTrue(new File(music, "a.wav").exists());
        // A refused request keeps the file and shows the failed message, not a silent return.
        assertEquals(screen.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void renamingASongRenamesTheFile() {
        RecyclerView rv = ((SongsFragment) Ui.tab(activity, 2)).recyclerView;
        Ui.rowMenu(rv, 1, R.id.action_rename, fayalaccessaudio.class);
        // Only the base name is typed; the .wav extension is kept.
        rename("Second song");
        assertFalse(new File(music, "b.wav").exists());
        assertTrue(new File(music, "Second song.wav").exists());
    }

    /** Issue 26: the renamed song's row holds the new file: it renames again and plays. */
    @Test
    public void aRenamedSongRenamesAgainAndPlays() {
        RecyclerView rv = ((SongsFragment) Ui.tab(activity, 2)).recyclerView;
        Ui.rowMenu(rv, 1, R.id.action_rename, fayalaccessaudio.class);
        rename("Second song");
        // The first dialog is kept so the check below proves the second rename opened a new dialog
        // instead of reusing the old one.
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        Ui.rowMenu(rv, 1, R.id.action_rename, fayalaccessaudio.class);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        rename("Third");
        // Third.wav can exist only if row 1 held the path "Second song.wav" after the first
        // rename.
        assertTrue(new File(music, "Third.wav").exists());
        // Tapping the row must play the renamed file, so the service's current path is compared
        // with it.
        rv.getChildAt(1).performClick();
        Ui.settle();
        assertEquals(new File(music, "Third.wav").getPath(),
                ((MediaPlaybackService) Host.service(MediaPlaybackService.class).get()).currentPath);
    }

    @Test
    public void renamingAVideoRenamesTheFile() {
        // Tab 4 lists folders. Tapping the first opens that folder's videos in the container body,
        // here Clips holding trip.mp4.
        videos.DirectoryListener tab = (videos.DirectoryListener) Ui.tab(activity, 4);
        tab.recyclerView.getChildAt(0).performClick();
        Ui.settle();
        videos.AdapterListener list = (videos.AdapterListener) activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
        Ui.rowMenu(list.recyclerView, 0, R.id.action_rename, fayalaccessvideo.class);
        rename("holiday");
        assertFalse(new File(music, "Clips/trip.mp4").exists());
        assertTrue(new File(music, "Clips/holiday.mp4").exists());
        // The row shows the new name without its extension.
        assertEquals("holiday", ((TextView) list.recyclerView.getChildAt(0).findViewById(R.id.file_name)).getText());
    }
}
