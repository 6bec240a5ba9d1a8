/*
 * Drives EqualizerActivity against the equalizer and bass boost held by the playing service. setUp
 * installs ShadowDeviceEqualizer, starts the service, plays the whole library from index 2
 * (Gamma), then opens the screen from the drawer. Tests act only through the screen's widgets
 * (preset dialog, band SeekBars, DialView knobs, on/off switch) and read the levels back from
 * service.effects. A band slider's progress is its level plus 1500, and a knob at 83 means bass
 * strength 830 or a treble cut to -1500 + 3000 × 17 / 100 = -990 on band 0.
 */
package mp3.music.download.player.music.search.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.media.MediaStoreUtils;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import mp3.music.download.player.music.search.dialview.DialView;
import standin.audiofx.ShadowDeviceEqualizer;
import testhost.Host;

/** The equalizer screen, opened from the drawer while Gamma (70 s) plays, on a device with 3 presets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceEqualizer.class)
public class EqualizerActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    MainActivity main;
    EqualizerActivity screen;
    MediaPlaybackService service;

    @Before
    public void setUp() throws Exception {
        MainActivity.playbackService = null;
        MediaStoreUtils.playbackService = null;
        // Installed before the service exists, so the effects it creates see this device's bands
        // and presets.
        ShadowDeviceEqualizer.install();
        Host.media(Host.library(tmp.newFolder()));
        service = Host.service(MediaPlaybackService.class).get();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.pump();
        try (Cursor songs = MediaStoreUtils.getAllSongsCursor(main)) {
            // With only the library's own songs, index 2 in title order is Gamma; the cursor is
            // closed once the ids are read.
            MediaStoreUtils.playAll(main, MediaStoreUtils.getAllSongIds(songs), 2, false);
        }
        Host.pump();
        main.startAction(R.id.nav_equalizer);
        // The screen is built from the intent that startAction recorded, as a real launch would
        // be.
        screen = Robolectric.buildActivity(EqualizerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.pump();
    }

    private Equalizer equalizer() {
        return service.effects.equalizer;
    }

    private AlertDialog presetDialog() {
        // Tapping the preset name opens the preset dialog, which is the latest dialog shown.
        screen.presetText.performClick();
        Host.pump();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void choosePreset(String name) {
        ListView list = presetDialog().findViewById(R.id.eq_preset_list);
        // The dialog's rows are assumed to follow screen.presets, so a name's index is also its
        // row.
        int position = screen.presets.indexOf(name);
        list.performItemClick(list.getChildAt(position), position, position);
        Host.pump();
    }

    /** Drags band 2 to the given slider position, as a finger does. */
    private void moveBand(int progress) {
        SeekBar bar = screen.bandSliders.get(2);
        // Calls the listener in the order a drag produces: start, change with fromUser true, stop.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
    }

    /** Touches a knob at its right edge: 225 of 270 degrees, level 83. */
    private void turnUp(DialView knob) {
        // Both events share one time; x is the knob's last pixel and y its middle.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, knob.getWidth() - 1, knob.getHeight() / 2f, 0);
            knob.dispatchTouchEvent(e);
            e.recycle();
        }
        Host.pump();
    }

    private void turnBassUp() {
        turnUp(screen.bassSlider.slider);
    }

    @Test
    public void openingSwitchesTheEqualizerOn() {
        assertTrue(screen.eqSwitch.isChecked());
        assertTrue(equalizer().getEnabled());
        assertEquals(5, screen.bandSliders.size());
        assertEquals("Normal", screen.presetText.getText().toString());
    }

    @Test
    public void choosingAPresetMakesTheServiceEqualizerUseIt() {
        choosePreset("Rock");
        // Rock is the device's preset 1; its band 0 level of 500 shows as progress 2000.
        assertEquals(1, equalizer().getCurrentPreset());
        assertEquals("Rock", screen.presetText.getText().toString());
        assertEquals(1500 + 500, screen.bandSliders.get(0).getProgress());
    }

    /** The dialog saves the levels under a new name; a name that is taken (a device preset) is refused. */
    @Test
    public void savingAPresetUnderANewNameOnly() {
        // Jazz's levels are what the new name stores. "Rock" is refused with a toast; "Mine" is
        // added and selected.
        choosePreset("Jazz");
        for (String name : new String[]{"Rock", "Mine"}) {
            AlertDialog dialog = presetDialog();
            ((EditText) dialog.findViewById(R.id.eq_preset_name)).setText(name);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.pump();
        }
        assertEquals(screen.getString(R.string.already_avail), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Normal", "Rock", "Jazz", "Mine"), screen.presets);
        assertEquals("Mine", screen.presetText.getText().toString());
        choosePreset("Rock");
        choosePreset("Mine");
        // Selecting Rock and then Mine again brings back Jazz's band 2 level of -200.
        assertEquals(-200, equalizer().getBandLevel((short) 2));
    }

    @Test
    public void movingABandSetsItsLevelAndSavesItAsCustom() {
        moveBand(1900);
        // Progress 1900 minus the 1500 offset gives level 400, and the change is recorded under
        // the Custom preset.
        assertEquals(400, equalizer().getBandLevel((short) 2));
        assertEquals("Custom", screen.presetText.getText().toString());
        assertTrue(screen.presets.contains("Custom"));
    }

    /** The bass knob sets the bass boost strength; the treble knob lowers band 0 as it rises. */
    @Test
    public void knobsSetTheBassBoostAndTheTreble() {
        turnBassUp();
        assertEquals(830, service.effects.bassBoost.getRoundedStrength());
        assertEquals("83", screen.bassSlider.value.getText().toString());
        turnUp(screen.trebleSlider.slider);
        // The treble knob at 83 lowers band 0 by the remaining 17 percent of the range: -1500 +
        // 510 = -990.
        assertEquals(-1500 + 3000 * 17 / 100, equalizer().getBandLevel((short) 0));
    }

    @Test
    public void switchingOffReleasesTheEffects() {
        screen.eqSwitch.performClick();
        Host.pump();
        // Switching off leaves the service with no effects and the device with no live audio
        // effects.
        assertNull(service.effects);
        assertTrue(ShadowAudioEffect.getAudioEffects().isEmpty());
        assertFalse(screen.bandSliders.get(0).isEnabled());
        // Disabled sliders rest at 1500, which is level 0.
        assertEquals(1500, screen.bandSliders.get(0).getProgress());
        assertFalse(screen.bassSlider.slider.isEnabled());
    }

    @Test
    public void switchingOffAndOnAgainAppliesTheChosenPresetAndTreble() {
        choosePreset("Rock");
        turnUp(screen.trebleSlider.slider);
        screen.eqSwitch.performClick();
        Host.pump();
        screen.eqSwitch.performClick();
        Host.pump();
        assertEquals("Rock", screen.presetText.getText().toString());
        // After switching off and on, Rock's band 2 level of -100 is applied again and the treble
        // cut is reapplied to band 0.
        assertEquals(-100, equalizer().getBandLevel((short) 2));
        assertEquals(-1500 + 3000 * 17 / 100, equalizer().getBandLevel((short) 0));
    }

    @Test
    public void theNextSongKeepsTheSettings() throws Exception {
        moveBand(1900);
        turnBassUp();
        Equalizer before = equalizer();
        // Moves from Gamma to Alpha; the same Equalizer object must survive with its levels and
        // bass.
        MainActivity.playbackService.next(true);
        Host.pump();
        assertEquals("Alpha", service.getTrackName());
        assertSame(before, equalizer());
        assertTrue(equalizer().getEnabled());
        assertEquals(400, equalizer().getBandLevel((short) 2));
        assertEquals(830, service.effects.bassBoost.getRoundedStrength());
    }

    /** A service started anew (the app restarted) applies the saved levels and bass (PlaybackHandler 190). */
    @Test
    public void aNewServiceAppliesTheSavedSettings() {
        moveBand(1900);
        turnBassUp();
        // Built directly rather than through Host, so it is a second instance that has only the
        // saved preferences to go by.
        MediaPlaybackService fresh = Robolectric.buildService(MediaPlaybackService.class).create().get();
        Host.advance(1000);
        assertEquals(400, fresh.effects.equalizer.getBandLevel((short) 2));
        assertTrue(fresh.effects.equalizer.getEnabled());
        assertEquals(830, fresh.effects.bassBoost.getRoundedStrength());
    }
}
