/*
 * Drives MainActivity's now-playing panel, a PlayerFragment, through its buttons, seek bar and
 * options sheet, then checks the result on the panel's text views and on the bound
 * PlaybackService. setUp clears the static service references, builds a media library in a
 * temporary folder, starts the activity, and keeps the fragment and the service it bound to. Every
 * test starts playback through play before it touches the panel. Each UI action is followed by
 * Host.pump or Host.advance, so posted work and playback progress settle before anything is
 * asserted.
 */
package app.playback.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.media.MediaStoreUtils;
import app.playback.PlaybackSpeedDialog;
import app.playback.service.PlaybackService;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import standin.media.ShadowPlaybackParamsStandIn;
import testhost.Host;

/** The now-playing panel of MainActivity (its album art and disk stay hidden: isapplegit fails here). */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {
    /**
     * Gives every test a fresh folder for the media library, deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    MainActivity activity;
    PlayerFragment player;
    PlaybackService service;

    @Before
    public void setUp() throws Exception {
        // These references are static, so they outlive a single test; clearing them keeps an
        // earlier test's service from being read in place of the one this activity binds.
        MainActivity.playbackService = null;
        MediaStoreUtils.playbackService = null;
        Host.media(Host.library(tmp.newFolder()));
        // Lets MediaPlaybackService be bound in the test host, so the activity can reach it during
        // setup.
        Host.bindable(MediaPlaybackService.class);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the activity posted while starting, so the player fragment and the service
        // reference exist before they are read below.
        Host.pump();
        player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.player_container);
        // Read after the pump, once the activity has set it; tests assert modes, position and
        // playing state on this object.
        service = MainActivity.playbackService;
    }

    /** Plays the library (by title: Alpha 3 s, Beta 4 s, Gamma 70 s) from the given position. */
    private void play(int position) {
        // Try-with-resources closes the cursor once the ids are read; position indexes the songs
        // in title order, so 2 starts Gamma.
        try (Cursor songs = MediaStoreUtils.getAllSongsCursor(activity)) {
            MediaStoreUtils.playAll(activity, MediaStoreUtils.getAllSongIds(songs), position, false);
        }
        Host.pump();
    }

    private String text(int id) {
        return ((TextView) player.getView().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        player.getView().findViewById(id).performClick();
        Host.pump();
    }

    /** Opens the player's options sheet and taps the row with the given label. */
    private void sheet(int label) {
        // Only rows currently laid out are children of the RecyclerView, so a label below the
        // visible rows ends in the AssertionError at the bottom.
        click(R.id.menu_player);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.recyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (activity.getString(label).equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                row.performClick();
                Host.pump();
                // A tapped row must also close the sheet; a dialog left open would stay the latest
                // dialog for the next call.
                assertFalse(dialog.isShowing());
                return;
            }
        }
        throw new AssertionError("no sheet row " + activity.getString(label));
    }

    @Test
    public void showsTheSongAndMovesItsPosition() throws Exception {
        play(2);
        assertEquals("Gamma", text(R.id.albumname));
        assertEquals("Bob", text(R.id.artistname));
        // The counter is position over queue length: Gamma is the third of three songs.
        assertEquals("3/3", text(R.id.txt_counter));
        // Gamma's 70 s shows as minutes and seconds, 1:10.
        assertEquals("1:10", text(R.id.totaltime));
        Host.advance(7000);
        assertEquals("0:07", text(R.id.currenttime));
        // The bar is read on a 0 to 1000 scale: 7 s of 70 s is 100, with 10 of slack for timing.
        assertEquals(100, ((SeekBar) player.getView().findViewById(android.R.id.progress)).getProgress(), 10);
    }

    @Test
    public void draggingTheSeekBarSeeks() throws Exception {
        play(2);
        SeekBar bar = player.getView().findViewById(android.R.id.progress);
        // Calls the listener directly in the order a finger would: touch, move, release.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        l.onProgressChanged(bar, 500, true);
        l.onStopTrackingTouch(bar);
        Host.pump();
        // Progress 500 of 1000 on a 70 s song is 35000 ms, and the time label must follow the
        // seek.
        assertEquals(35000, service.getPosition(), 100);
        assertEquals("0:35", text(R.id.currenttime));
    }

    @Test
    public void aQuickDragSeeksToWhereItIsReleased() throws Exception {
        play(2);
        SeekBar bar = player.getView().findViewById(android.R.id.progress);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        l.onProgressChanged(bar, 500, true);
        // Only the last progress before release counts: 700 of 1000 of 70 s is 49000 ms, not the
        // 35000 ms of the first move.
        l.onProgressChanged(bar, 700, true);
        l.onStopTrackingTouch(bar);
        Host.pump();
        assertEquals(49000, service.getPosition(), 100);
    }

    @Test
    public void playButtonPausesAndResumes() throws Exception {
        play(2);
        click(R.id.pause);
        assertFalse(service.isPlaying());
        long at = service.getPosition();
        Host.advance(3000);
        // An unchanged position after 3 s shows playback really stopped, not just that the button
        // changed.
        assertEquals(at, service.getPosition());
        click(R.id.pause);
        assertTrue(service.isPlaying());
    }

    @Test
    public void nextAndPreviousButtonsChangeTheSong() throws Exception {
        play(0);
        click(R.id.next);
        assertEquals("Beta", text(R.id.albumname));
        assertEquals("2/3", text(R.id.txt_counter));
        click(R.id.prev);
        assertEquals("Alpha", text(R.id.albumname));
        // Going back keeps playback running rather than pausing it.
        assertTrue(service.isPlaying());
    }

    /** Shuffle on moves repeat "one" to "all"; repeat runs off -> all -> one, and "one" turns shuffle off. */
    @Test
    public void shuffleAndRepeatButtonsSetTheServiceModes() throws Exception {
        play(0);
        click(R.id.shuffle);
        assertEquals(1, service.getShuffleMode());
        // From off, one repeat tap gives all (2) and leaves shuffle on.
        click(R.id.repeat);
        assertEquals(2, service.getRepeatMode());
        assertEquals(1, service.getShuffleMode());
        // The second tap gives one (1), which switches shuffle off (0).
        click(R.id.repeat);
        assertEquals(1, service.getRepeatMode());
        assertEquals(0, service.getShuffleMode());
        // Turning shuffle on while repeat is one moves repeat back to all.
        click(R.id.shuffle);
        assertEquals(1, service.getShuffleMode());
        assertEquals(2, service.getRepeatMode());
        // Two more taps go from all to one and then to off (0).
        click(R.id.repeat);
        click(R.id.repeat);
        assertEquals(0, service.getRepeatMode());
    }

    @Test
    @Config(shadows = ShadowPlaybackParamsStandIn.class)
    public void speedDialogChangesTheSpeed() throws Exception {
        play(2);
        sheet(R.string.playback_speed);
        PlaybackSpeedDialog dialog = (PlaybackSpeedDialog) activity.getSupportFragmentManager().findFragmentByTag("");
        // Progress 200 is expected to give 3.00x, both in the service and in the dialog's label.
        shadowOf(dialog.speedSeek).getOnSeekBarChangeListener().onProgressChanged(dialog.speedSeek, 200, true);
        assertEquals(3f, service.getPlaybackSpeed(), 0.01f);
        assertEquals("3.00x", dialog.speedValueView.getText().toString());
        // Tapping the value label resets the speed to normal, 1.0x.
        dialog.speedValueView.performClick();
        assertEquals(1f, service.getPlaybackSpeed(), 0.01f);
    }

    @Test
    public void sleepTimerPausesPlaybackWhenItExpires() throws Exception {
        play(2);
        sheet(R.string.timer);
        TimerPickerDialog timer = (TimerPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("");
        View view = timer.getView();
        // The timer is switched on before its value is picked.
        view.findViewById(R.id.switch_compat).performClick();
        // Progress 9 is expected to read as one minute.
        shadowOf(timer.seekBar).getOnSeekBarChangeListener().onProgressChanged(timer.seekBar, 9, true);
        assertEquals("1 " + activity.getString(R.string.minutes), timer.valueText.getText().toString());
        view.findViewById(R.id.ok_button).performClick();
        Host.pump();
        // At 59 s the one-minute timer has not run out, so playback goes on.
        Host.advance(59000);
        assertTrue(service.isPlaying());
        // By 62 s the timer has fired; Gamma lasts 70 s, so the song cannot have ended on its own,
        // and the unchanged title shows playback paused rather than moved to another song.
        Host.advance(3000);
        assertFalse(service.isPlaying());
        assertEquals("Gamma", text(R.id.albumname));
    }

    /** The user had turned the visualizer off; with the record permission, the sheet's row turns it on and it shows the playing song. */
    @Test
    public void visualizerShowsThePlayingSong() throws Exception {
        // Stores the visualizer as off before playback, so none is made when the song starts.
        activity.getSharedPreferences("my_pref", 0).edit().putBoolean("is_visualzr", false).apply();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        play(2);
        // The stored preference kept the visualizer unmade until the sheet row turns it on.
        assertNull(player.visualizer);
        sheet(R.string.vislzr);
        Host.advance(1000);
        int peak = 0;
        // Takes the largest absolute level; a peak above 30 after 1 s shows it reads the playing
        // song's audio, not silence.
        for (byte b : player.visualizer.levels) {
            peak = Math.max(peak, Math.abs(b));
        }
        assertTrue(peak > 30);
    }
}
