/*
 * Runs the watch app's MainActivity in the same process as the phone's MediaPlaybackService and
 * checks that each watch control reaches the service over the wearable link; this is the
 * MainActivity of this package, not activity.MainActivity. A helper queues three songs on the
 * service at a chosen position and then starts the watch activity. Every check waits with until,
 * because replies arrive later on worker threads. The title arrives without moving the clock,
 * while Host.advance makes the watch's later timed polls fire. tearDown has to destroy the
 * activity and all services because the link and event bus outlive a single test.
 */
package mp3.music.download.player.music.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import testhost.Host;

/** Issue 19: the watch app drives the phone's music service through the stand-in link and vearser. */
@RunWith(RobolectricTestRunner.class)
public class WearLinkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The phone-side service shared by every test; tests read its playing field and position
     * directly to confirm that a watch command arrived.
     */
    private MediaPlaybackService svc;
    /**
     * Kept so tearDown can take the watch activity through pause, stop and destroy; it stays null
     * if a test never starts the watch.
     */
    private ActivityController<MainActivity> watchController;
    private Activity watch;

    @Before
    public void setUp() throws Exception {
        Host.media(Host.library(tmp.newFolder()));
        Host.bindable(MediaPlaybackService.class);
        // Host.service creates the service, and get returns the instance that the watch's commands
        // act on.
        svc = (MediaPlaybackService) Host.service(MediaPlaybackService.class).get();
    }

    @After
    public void tearDown() {
        // the link and the event bus are process-wide: the app's listeners leave them on destroy
        if (watchController != null) {
            watchController.pause().stop().destroy();
        }
        // Every service that Host started during the test is destroyed as well, including svc.
        for (ServiceController<?> c : Host.services.values()) {
            c.destroy();
        }
    }

    /** The phone plays the queue Alpha, Beta, Gamma from pos; then the watch app starts. */
    private void phonePlaysThenWatchStarts(int pos) {
        // Sorting by title puts the ids in the order Alpha, Beta, Gamma, so pos indexes that list;
        // the array holds exactly three, so the library must have three songs.
        long[] ids = new long[3];
        try (Cursor c = Host.app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, null, null, "title")) {
            for (int i = 0; c.moveToNext(); i++) {
                ids[i] = c.getLong(0);
            }
        }
        // The queue is set on the phone before the watch starts, so the watch's first request
        // already finds a current track.
        MediaPlaybackService.setQueueTracks(svc, ids, pos);
        Host.pump();
        watchController = Robolectric.buildActivity(MainActivity.class).setup();
        watch = watchController.get();
    }

    /** Messages cross the link on the app's worker threads: pump until done (at most 4 s). */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of a pump and a 20 ms sleep cap the wait at 4 s; on timeout it returns
        // quietly, and the assertion after it fails instead.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Host.pump();
            Thread.sleep(20);
        }
    }

    private String shown(int id) {
        return ((TextView) watch.findViewById(id)).getText().toString();
    }

    private int playIcon() {
        // Reads which resource the button's current drawable was created from, so play and pause
        // icons are compared as resource ids.
        return shadowOf(((ImageButton) watch.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void watchPlayPauseAndNextReachThePhoneService() throws Exception {
        phonePlaysThenWatchStarts(0);
        until(() -> "Alpha".equals(shown(R.id.txt_title)));
        Host.advance(2000); // the second poll asks for the play state
        until(() -> playIcon() == android.R.drawable.ic_media_pause);
        assertEquals(android.R.drawable.ic_media_pause, playIcon());

        // The first click pauses the playing phone service, and the watch must swap to the play
        // icon.
        watch.findViewById(R.id.btn_play).performClick();
        until(() -> playIcon() == android.R.drawable.ic_media_play);
        assertFalse(svc.playing);
        assertEquals(android.R.drawable.ic_media_play, playIcon());

        watch.findViewById(R.id.btn_play).performClick();
        // Next is sent only after playback has resumed, so it goes out from a playing state and
        // playing must still hold afterwards.
        until(() -> svc.playing);
        watch.findViewById(R.id.btn_next).performClick();
        until(() -> "Beta".equals(shown(R.id.txt_title)));
        assertTrue(svc.playing);
        assertEquals("Beta", svc.getTrackName());
        assertEquals("Beta", shown(R.id.txt_title));
        // Beta's album text arrives with the new track, so the watch refreshes more than the
        // title.
        assertEquals("First", shown(R.id.txt_album));
    }

    @Test
    public void watchShowsThePhonesPositionAndItsSeekBarSeeksThePhone() throws Exception {
        phonePlaysThenWatchStarts(2);
        // Pausing and seeking before the watch asks keeps the reported position fixed at 35000 ms
        // while the test waits.
        svc.pause();
        svc.seek(35000);
        until(() -> "Gamma".equals(shown(R.id.txt_title)));
        assertEquals("Second", shown(R.id.txt_album));
        Host.advance(4000); // the third poll asks for the position
        SeekBar bar = (SeekBar) watch.findViewById(android.R.id.progress);
        // The bar value and the phone position share one ratio: 35000 ms shows as 500, and bar
        // value 250 below must seek to 17500 ms, which is 70 ms per step either way.
        until(() -> bar.getProgress() == 500);
        assertEquals(500, bar.getProgress());

        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // The drag is replayed as start tracking followed by a user-made change to 250; the phone
        // must seek without any stop-tracking call.
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 250, true);
        until(() -> svc.getPosition() == 17500);
        assertEquals(17500, svc.getPosition());
    }

    @Test
    public void volumeButtonsStepTheMusicStreamByAnEighth() throws Exception {
        phonePlaysThenWatchStarts(0);
        AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        // Integer division sets the step: a maximum of 15 gives 1, and a maximum of 16 gives 2.
        int step = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 8;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        watch.findViewById(R.id.btn_vol_up).performClick();
        // Waits for any change from 4, then checks that it rose by exactly one step; volume down
        // must bring it back to 4.
        until(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) != 4);
        assertEquals(4 + step, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        watch.findViewById(R.id.btn_vol_down).performClick();
        until(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 4);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void openOnPhoneStartsThePhonesMainActivity() throws Exception {
        phonePlaysThenWatchStarts(0);
        watch.findViewById(R.id.btn_openOnphone).performClick();
        // A one-element array lets the lambda keep the intent, since getNextStartedActivity
        // removes what it returns and the found intent must not be lost.
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(Host.app()).getNextStartedActivity()) != null);
        // The started activity must be the phone's activity.MainActivity, named in full because
        // this class's MainActivity is the watch app's.
        assertEquals(mp3.music.download.player.music.search.activity.MainActivity.class.getName(),
                started[0].getComponent().getClassName());
        assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void olderProtocolTogglesPlayAndReportsProgressAsDataItem() throws Exception {
        phonePlaysThenWatchStarts(2);
        MainActivity w = (MainActivity) watch;
        // The older protocol sends plain message strings to every node; the phone was playing
        // Gamma, so the toggle must pause it.
        w.sendToAllNodes("msg_toogle_play");
        until(() -> !svc.playing);
        assertFalse(svc.playing);

        svc.seek(7000);
        // The value -1 marks that no report has arrived yet, since 0 would be a valid progress.
        AtomicInteger progress = new AtomicInteger(-1);
        // A separate client on the watch's context listens for data items, so the reply is read as
        // the phone published it and not through the watch's screen.
        GoogleApiClient onWatch = new GoogleApiClient.Builder(watch).addApi(Wearable.API).build();
        DataApi.DataListener listener = events -> {
            for (DataEvent e : events) {
                // Only items at the path "/progress" count; their int under "progress_key" is the
                // reported value.
                if ("/progress".equals(e.getDataItem().getUri().getPath())) {
                    progress.set(DataMapItem.fromDataItem(e.getDataItem()).getDataMap().getInt("progress_key"));
                }
            }
        };
        Wearable.DataApi.addListener(onWatch, listener);
        w.sendToAllNodes("msg_getposition");
        until(() -> progress.get() >= 0);
        // The listener is removed so it does not outlive the test on the shared link.
        Wearable.DataApi.removeListener(onWatch, listener);
        // By the ratio above, 7000 ms reports as 100.
        assertEquals(100, progress.get());
    }
}
