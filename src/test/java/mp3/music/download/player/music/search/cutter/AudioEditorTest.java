/*
 * Exercises the audio cutter from end to end. It picks a song from the library, sets start and end
 * markers, saves the cut as WAV, lists it among saved cuts and sets it as the ringtone. It also
 * covers refusing an empty cut and closing the editor on a file with no sound. openFromLibrary
 * opens the cutter list from the drawer, taps the "Gamma" row and waits for the editor to load the
 * file. The dialog helpers act on the most recent dialog.
 */
package mp3.music.download.player.music.search.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import javax.sound.sampled.AudioSystem;

import app.playback.binder.AlbumFragment;
import app.ui.adapter.TrackCursorAdapter;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class AudioEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // trimmedDir is static and shared, so it is reassigned to a fresh folder before each test,
        // and each test counts only its own cuts.
        Activity_trimmed.trimmedDir = tmp.newFolder("cuts");
        Host.media(Host.library(tmp.newFolder("music")));
        Host.bindable(MediaPlaybackService.class);
    }

    /** The drawer's cutter entry lists the songs; a tap on "Gamma" opens it in the editor. */
    private AudioEditor openFromLibrary() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.pump();
        a.startAction(R.id.nav_cutter);
        Host.pump();
        AlbumFragment picker = (AlbumFragment) a.getSupportFragmentManager().findFragmentById(R.id.container_body);
        RecyclerView list = picker.recyclerView;
        // Without measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition below would return null.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        Cursor c = ((TrackCursorAdapter) list.getAdapter()).cursor;
        int row = -1;
        // Scans the adapter's cursor for the row titled Gamma, taking the cursor position as the
        // adapter position. If several rows match, the last one wins.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            if ("Gamma".equals(c.getString(c.getColumnIndexOrThrow("title")))) {
                row = c.getPosition();
            }
        }
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Host.pump();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(AudioEditor.class.getName(), started.getComponent().getClassName());
        AudioEditor e = Robolectric.buildActivity(AudioEditor.class, started).setup().get();
        // The file loads off the main thread. This polls up to 500 times at 10 ms, about 5 s,
        // idling the main looper so posted results land, until trimmer is set.
        for (int i = 0; i < 500 && e.trimmer == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(e.trimmer);
        return e;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickOk() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.pump();
    }

    @Test
    public void cutFromLibraryIsSavedListedAndSetAsRingtone() throws Exception {
        AudioEditor e = openFromLibrary();
        // false moves the end marker and true the start marker, here to 30 s and 10 s. toPixels
        // maps seconds to positions on the graph.
        e.setMarker(false, e.graph.toPixels(30.0));
        e.setMarker(true, e.graph.toPixels(10.0));
        e.findViewById(R.id.cutter_save).performClick();
        clickOk();

        File cut = new File(Activity_trimmed.trimmedDir, "Gamma " + e.getString(R.string.cut) + ".wav");
        assertTrue(cut.exists());
        long frames = AudioSystem.getAudioInputStream(cut).getFrameLength();
        // 30 − 10 = 20 s at 8000 frames per second gives 160000 frames. The 2048-frame slack,
        // about 0.26 s, lets the cut edges land slightly off the exact marks.
        assertEquals(20 * 8000, frames, 2048);

        Intent next = shadowOf(e).getNextStartedActivity();
        assertEquals(Activity_trimmed.class.getName(), next.getComponent().getClassName());
        Activity_trimmed saved = Robolectric.buildActivity(Activity_trimmed.class, next).setup().get();
        Host.pump();
        ListView rows = saved.fileList;
        // Exactly one file is listed, since trimmedDir started empty.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(cut.getAbsolutePath(), ((File) rows.getAdapter().getItem(0)).getAbsolutePath());

        // the row's options: "set as ringtone", OK, then the ringtone dialog's OK
        assertTrue(Settings.System.canWrite(saved));
        shadowOf(rows).performItemClick(0);
        shadowOf(latestDialog().getListView()).performItemClick(2);
        clickOk();
        clickOk();
        // The default ringtone's row must be flagged as a ringtone and point at a file the same
        // size as the cut.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(saved, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        try (Cursor c = saved.getContentResolver().query(ringtone, new String[]{"is_ringtone", "_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(cut.length(), new File(c.getString(1)).length());
        }
    }

    @Test
    public void startAfterEndIsClampedAndAnEmptyCutIsRefused() throws Exception {
        AudioEditor e = openFromLibrary();
        e.setMarker(false, e.graph.toPixels(20.0));
        // A start past the end is clamped to the end, leaving a zero-length range.
        e.setMarker(true, e.graph.toPixels(40.0));
        assertEquals(e.endPosition, e.startPosition);
        // The reset makes a null latest dialog below prove that saving opened no dialog.
        ShadowDialog.reset();
        e.findViewById(R.id.cutter_save).performClick();
        Host.pump();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(e.getString(R.string.cut_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Activity_trimmed.trimmedDir.list().length);
    }

    @Test
    public void aFileWithoutSoundClosesTheEditor() throws Exception {
        File bad = tmp.newFile("noise.mp3");
        // 4096 zero bytes named .mp3 give the editor no sound to read.
        java.nio.file.Files.write(bad.toPath(), new byte[4096]);
        AudioEditor e = Robolectric.buildActivity(AudioEditor.class,
                new Intent(Host.app(), AudioEditor.class).putExtra("url", bad.getPath())).setup().get();
        // The same 5 s poll as in openFromLibrary, here waiting for the editor to finish itself.
        for (int i = 0; i < 500 && !e.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(e.isFinishing());
        assertEquals(e.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
    }
}
