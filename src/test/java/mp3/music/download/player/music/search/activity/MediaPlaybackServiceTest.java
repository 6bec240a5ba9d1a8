/*
 * Drives MediaPlaybackService the way the app does. setUp builds MainActivity, which binds the
 * service; each test then hands a queue to MediaStoreUtils.playAll and moves the Robolectric clock
 * in 20 ms ticks with run(), so prepare, completion and frame callbacks fire in time order. The
 * static playbackService references are cleared first because they live longer than a single test.
 * Alpha evidently lasts about three seconds: it is still playing at 2.8 s and has given way to
 * Beta by 3.1 s. bad.mp3 holds bytes that cannot be prepared.
 */
package mp3.music.download.player.music.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import app.media.MediaStoreUtils;
import app.playback.service.PlaybackService;
import equalizer.EqualizerPreset;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.widget.MediaAppWidget;
import serialization.ObjectDeserializer;
import standin.media.ShadowPlaybackParamsStandIn;
import testhost.Host;

/** Issue 4: the music service plays the queue that MediaStoreUtils.playAll hands it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlaybackParamsStandIn.class)
public class MediaPlaybackServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * svc is the PlaybackService interface that MediaStoreUtils was handed. service() gives the
     * concrete class, for fields such as player and effects.
     */
    MainActivity activity;
    PlaybackService svc;
    /**
     * Filled in by setUp from the library sorted by title.
     */
    long alpha, beta, gamma, bad;

    @Before
    public void setUp() throws Exception {
        // Both statics keep the previous test's service unless they are cleared, and setUp reads
        // MediaStoreUtils.playbackService only after the new bind.
        MainActivity.playbackService = null;
        MediaStoreUtils.playbackService = null;
        // frames run only as the clock moves (the player's art keeps rotating while it plays, so the
        // looper is never idle when frames move the clock on their own): run() moves it in ticks
        ShadowChoreographer.setPaused(true);
        File dir = Host.library(tmp.newFolder());
        // The file is written before Host.media registers the folder, so it appears in the library
        // as a song whose preparation fails.
        Files.write(new File(dir, "bad.mp3").toPath(), new byte[100]);
        Host.media(dir);
        // Lets MainActivity's bind connect to the service; without it,
        // MediaStoreUtils.playbackService would stay null.
        Host.bindable(MediaPlaybackService.class);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One step runs the pending bind, so that the next line finds the service.
        step();
        svc = MediaStoreUtils.playbackService;
        // by title: Alpha, bad, Beta, Gamma
        long[] ids = MediaStoreUtils.getAllSongIds(MediaStoreUtils.getAllSongsCursor(activity));
        // The indexes follow title order. A new file whose title sorts earlier would shift every
        // id.
        alpha = ids[0];
        bad = ids[1];
        beta = ids[2];
        gamma = ids[3];
    }

    private MediaPlaybackService service() {
        return (MediaPlaybackService) Host.service(MediaPlaybackService.class).get();
    }

    /** Lets the clock run ms + 40 ms in 20 ms ticks: each tick runs a frame and the work that waited for it. */
    private static void run(long ms) {
        // Example: run(1000) ticks at t = 0, 20 … 1020, which is 52 ticks or 1040 ms. The extra 40
        // ms is why expected positions sit slightly above the requested time.
        for (long t = 0; t < ms + 40; t += 20) {
            Host.advance(20);
        }
    }

    private static void step() {
        // Two 20 ms ticks, enough for posted work and one frame to run.
        run(0);
    }

    private void play(long... ids) {
        // Starts the queue at its first id, then steps so that the prepare finishes before any
        // assertion.
        MediaStoreUtils.playAll(activity, ids, 0, false);
        step();
    }

    @Test
    public void queuePlaysAndAdvances() throws Exception {
        play(alpha, beta);
        assertEquals("Alpha", svc.getTrackName());
        assertTrue(svc.isPlaying());
        // After 40 + 2840 ms Alpha is still playing; 340 ms later it has finished and Beta has
        // started.
        run(2800);
        assertEquals("Alpha", svc.getTrackName());
        run(300);
        assertEquals("Beta", svc.getTrackName());
        assertEquals(1, svc.getCurrentIndex());
        assertTrue(svc.isPlaying());
        List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
        Intent meta = null;
        // Keeps overwriting, so the last META_CHANGED broadcast wins; it should describe Beta.
        for (Intent i : sent) {
            meta = MediaPlaybackService.META_CHANGED.equals(i.getAction()) ? i : meta;
        }
        assertEquals("Beta", meta.getStringExtra("track"));
    }

    @Test
    public void pauseHoldsThePositionAndPlayResumes() throws Exception {
        play(alpha, beta);
        run(1000);
        svc.pause();
        // The clock jumps 5 s while paused; the position must not move.
        Host.advance(5000);
        step();
        assertFalse(svc.isPlaying());
        assertEquals("Alpha", svc.getTrackName());
        // 40 ms from play's step plus 1040 ms from run(1000) gives 1080; the 5 s spent paused do
        // not count.
        assertEquals(1080, svc.getPosition(), 60);
        svc.play();
        // Alpha's remaining ~1.9 s passes within the 2140 ms of this run, so Beta starts.
        run(2100);
        assertEquals("Beta", svc.getTrackName());
    }

    @Test
    public void seekMovesThePlayer() throws Exception {
        play(alpha, beta);
        svc.seek(2500);
        step();
        // The seek to 2500 plus 40 ms of step gives 2540, within the 60 ms allowance around 2550.
        assertEquals(2550, svc.getPosition(), 60);
        run(600);
        assertEquals("Beta", svc.getTrackName());
    }

    @Test
    public void repeatOnePlaysTheSongAgain() throws Exception {
        // Mode 1 repeats the current song, so Alpha's end restarts Alpha near position 0 instead
        // of moving on.
        svc.setRepeatMode(1);
        play(alpha, beta);
        run(3100);
        assertEquals("Alpha", svc.getTrackName());
        assertTrue(svc.isPlaying());
        assertTrue(svc.getPosition() < 500);
    }

    @Test
    public void theQueueEndsUnlessRepeatAll() throws Exception {
        play(alpha, beta);
        // Moves to Beta, the last item; a seek near its end then lets the queue run out and
        // playback stop.
        svc.next(true);
        svc.seek(3800);
        run(300);
        assertFalse(svc.isPlaying());
        // Mode 2 wraps the queue, so the same ending now leads back to Alpha, still playing.
        svc.setRepeatMode(2);
        svc.play();
        svc.seek(3800);
        run(300);
        assertEquals("Alpha", svc.getTrackName());
        assertTrue(svc.isPlaying());
    }

    @Test
    public void notificationShowsTheSongAndItsPlayPauseWorks() throws Exception {
        play(alpha, beta);
        Notification n = shadowOf(service()).getLastForegroundNotification();
        assertEquals("Alpha", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ann", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // By their effect here, action 1 toggles play/pause and action 2 skips to the next song.
        n.actions[1].actionIntent.send();
        step();
        assertFalse(svc.isPlaying());
        n.actions[2].actionIntent.send();
        step();
        assertEquals("Beta", svc.getTrackName());
    }

    @Test
    public void aFileThatFailsToPrepareIsSkipped() throws Exception {
        // bad cannot be prepared, so the service moves past it to Gamma at index 1 and plays.
        play(bad, gamma);
        assertEquals("Gamma", svc.getTrackName());
        assertEquals(1, svc.getCurrentIndex());
        assertTrue(svc.isPlaying());
    }

    @Test
    public void widgetShowsTheSongAndItsNextButtonSkips() throws Exception {
        play(alpha, beta);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
        int id = widgets.createWidget(MediaAppWidget.class, R.layout.widget_music);
        // The step lets the update reach the newly created widget before its title is read.
        step();
        assertEquals("Alpha", ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_title)).getText().toString());
        widgets.getViewFor(id).findViewById(R.id.widget_next).performClick();
        step();
        assertEquals("Beta", ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_title)).getText().toString());
    }

    @Test
    public void unpluggedHeadphonesAndLostFocusPause() throws Exception {
        play(alpha, beta);
        // The broadcast the system sends when headphones are unplugged; the service reacts by
        // pausing.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        step();
        assertFalse(svc.isPlaying());
        svc.play();
        // The listener comes from the service's last focus request. A transient loss pauses, a
        // later gain resumes.
        shadowOf((AudioManager) activity.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        step();
        assertFalse(svc.isPlaying());
        shadowOf((AudioManager) activity.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        step();
        assertTrue(svc.isPlaying());
        shadowOf((AudioManager) activity.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // The run gives the duck time to take effect. The volume drops to 0.2 and playback
        // continues.
        run(300);
        assertEquals(0.2f, shadowOf((MediaPlayer) service().player.player).getLeftVolume(), 0.01f);
        assertTrue(svc.isPlaying());
    }

    @Test
    public void theQueueComesBackAfterARestart() throws Exception {
        play(alpha, beta, gamma);
        svc.next(true);
        step();
        svc.seek(1500);
        step();
        svc.pause();
        Host.service(MediaPlaybackService.class).destroy();
        // Destroying the service and clearing Host.services makes Host.service build a new
        // instance, which must restore the queue from saved state.
        Host.services.clear();
        MediaPlaybackService restarted = (MediaPlaybackService) Host.service(MediaPlaybackService.class).get();
        step();
        assertEquals(3, restarted.playListLen);
        assertEquals("Beta", restarted.getTrackName());
        // The seek to 1500 plus 40 ms of step gives 1540 before the pause; this is what the
        // restart must restore, within 60 ms of 1550.
        assertEquals(1550, restarted.getPosition(), 60);
    }

    @Test
    public void sleepTimerPausesAfterTheSongsOrMinutesSet() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Key names are used as the code reads them. Track-based mode with count 1 pauses when one
        // song ends.
        prefs.edit().putBoolean("timeout_based_track", true).putInt("time_oute", 1).putBoolean("timeout_enabled", true).apply();
        play(alpha, beta);
        svc.seek(2800);
        // The seek to 2800 plus 2340 ms passes Alpha's end; the service stays on Alpha, paused,
        // instead of moving to Beta.
        run(100 + 2200);
        assertFalse(svc.isPlaying());
        assertEquals("Alpha", svc.getTrackName());
        // Minute-based mode with time_oute still 1 pauses after one minute; Gamma is long enough
        // not to end first.
        prefs.edit().putBoolean("timeout_based_track", false).putBoolean("timeout_enabled", true).apply();
        play(gamma);
        // 58000 ms plus play's 40 and run(1400)'s 1440 ms gives 59480 ms, still playing. Another
        // 2640 ms passes the minute, and playback pauses.
        Host.advance(58000); // nothing is due before the minute: the clock may jump
        run(1400);
        assertTrue(svc.isPlaying());
        run(2600);
        assertFalse(svc.isPlaying());
        assertEquals("Gamma", svc.getTrackName());
    }

    @Test
    public void headsetButtonsReachTheService() throws Exception {
        play(alpha, beta);
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Beta", svc.getTrackName());
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(svc.isPlaying());
    }

    private void press(int key) {
        // Down then up, as a real press arrives, each broadcast to MediaButtonIntentReceiver.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(activity, MediaButtonIntentReceiver.class)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
        }
        step();
    }

    /** A media button the system routes to the session, handed to the service's start command, skips and toggles. */
    @Test
    public void mediaButtonIntentsToTheServiceReachTheSession() throws Exception {
        play(alpha, beta);
        button(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Beta", svc.getTrackName());
        button(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(svc.isPlaying());
        button(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(svc.isPlaying());
    }

    /** Down and up; then past the session's wait for a second tap of play/pause. */
    private void button(int key) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Each key event is delivered through onStartCommand, the way the system delivers
            // media buttons routed to the session.
            Host.service(MediaPlaybackService.class).withIntent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key))).startCommand(0, 1);
        }
        // 400 ms outlasts the session's wait for a second tap, so one play/pause tap is handled
        // alone.
        run(400);
    }

    @Test
    public void theSavedEqualizerComesBackWhenTheServiceStarts() throws Exception {
        // Registers an equalizer descriptor, so an Equalizer can be created under Robolectric.
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_EQUALIZER.toString(),
                UUID.randomUUID().toString(), AudioEffect.EFFECT_INSERT, "eq", "host"));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("eqkey", true)
                .putString("preset_selected", "Mine")
                .putString("Mine", new ObjectDeserializer().serialize(new EqualizerPreset(new short[]{300, -200}))).apply();
        // Gives the service time to read the preferences and build the equalizer; bands 0 and 1
        // must come back at 300 and -200.
        run(500);
        Equalizer eq = service().effects.equalizer;
        assertTrue(eq.getEnabled());
        assertEquals(300, eq.getBandLevel((short) 0));
        assertEquals(-200, eq.getBandLevel((short) 1));
    }

    @Test
    public void aDeadMediaServerGetsANewPlayerAndPlayGoesOn() throws Exception {
        play(alpha, beta);
        MediaPlayer dead = (MediaPlayer) service().player.player;
        // Reports the media server as dead on the current player.
        shadowOf(dead).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        run(2000);
        // The service has replaced the player object and carries on with the queue, now playing
        // Beta.
        assertNotSame(dead, service().player.player);
        assertEquals("Beta", svc.getTrackName());
        assertTrue(svc.isPlaying());
    }

    @Test
    public void speedAndPitchReachThePlayer() throws Exception {
        play(alpha, beta);
        svc.setPlaybackSpeed(1.5f);
        svc.setPitch(0.8f);
        // Reads the values from the MediaPlayer itself, showing that the service passed both on.
        PlaybackParams params = ((MediaPlayer) service().player.player).getPlaybackParams();
        assertEquals(1.5f, params.getSpeed(), 0.001f);
        assertEquals(0.8f, params.getPitch(), 0.001f);
    }
}
