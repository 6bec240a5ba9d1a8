package app.playback.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import app.media.MediaStoreUtils;
import app.permission.PermissionUtils;
import app.server.FileCleaner;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import testhost.Host;

/** Issue 20: a cast session moves the playing song to the stand-in device and back. */
@RunWith(RobolectricTestRunner.class)
public class CastPlaybackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> phone;
    private MediaPlaybackService svc;
    private SessionManager sessions;

    @Before
    public void setUp() throws Exception {
        MainActivity.playbackService = null;
        MediaStoreUtils.playbackService = null;
        Host.media(Host.library(tmp.newFolder()));
        // the file server's address is the one the code reads from the Wi-Fi setting: this machine's
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(Host.app()).grantPermissions(PermissionUtils.audioPermissions());
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("firsttime", false).commit();
        Host.bindable(MediaPlaybackService.class);
        phone = Robolectric.buildActivity(MainActivity.class).setup();
        Host.pump();
        svc = (MediaPlaybackService) Host.service(MediaPlaybackService.class).get();
        Cursor songs = MediaStoreUtils.getAllSongsCursor(phone.get());
        MediaStoreUtils.playAll(phone.get(), MediaStoreUtils.getAllSongIds(songs), 2, false); // Gamma, 70 s
        songs.close();
        Host.pump();
        sessions = CastContext.getSharedInstance(Host.app()).getSessionManager();
    }

    @After
    public void tearDown() {
        sessions.endCurrentSession(true);
        Host.pump();
        phone.pause().stop().destroy();
        for (ServiceController<?> c : Host.services.values()) {
            c.destroy();
        }
    }

    /** The device fetches on its own thread: pump until done (at most 4 s). */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Host.pump();
            Thread.sleep(20);
        }
    }

    private float localVolume() {
        return shadowOf((MediaPlayer) svc.player.player).getLeftVolume();
    }

    /** Picks the device (the cast dialog's part) and waits until it plays the song. */
    private RemoteMediaClient cast() throws InterruptedException {
        sessions.startSession();
        RemoteMediaClient device = sessions.getCurrentCastSession().getRemoteMediaClient();
        until(() -> svc.castMediaLoaded && device.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING);
        Host.advance(600); // the guard against the device's own echo (ServiceFlagRunnable) clears
        return device;
    }

    @Test
    public void startingASessionMovesThePlayingSongToTheDevice() throws Exception {
        assertTrue(svc.playing);
        assertEquals(1f, localVolume(), 0f);
        RemoteMediaClient device = cast();
        assertEquals(InetAddress.getLoopbackAddress().getHostAddress(), FileCleaner.ipAddress);
        assertTrue(svc.castMediaLoaded); // the device fetched the song from the file server
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device.getPlayerState());
        assertTrue(svc.castActive);
        assertTrue(svc.playing);
        assertEquals(0f, localVolume(), 0f); // the local player follows the device silently
        assertEquals("Gamma", svc.getTrackName());
    }

    /** Issue 28: now playing's cast button lists the device, picking it casts, its Stop casting returns. */
    @Test
    public void theCastButtonStartsAndStopsCasting() throws Exception {
        phone.get().miniPlayer.performClick(); // opens now playing
        Host.advance(500);
        View button = phone.get().findViewById(R.id.media_route_button);
        button.performClick();
        Host.advance(500);
        ListView devices = ShadowDialog.getLatestDialog().findViewById(androidx.mediarouter.R.id.mr_chooser_list);
        shadowOf(devices).performItemClick(0);
        Host.pump();
        RemoteMediaClient device = sessions.getCurrentCastSession().getRemoteMediaClient();
        until(() -> svc.castMediaLoaded && device.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING);
        assertTrue(svc.castMediaLoaded); // the device fetched the song from the file server
        assertEquals(0f, localVolume(), 0f);
        Host.advance(600);
        button.performClick();
        Host.pump();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick(); // Stop casting
        Host.pump();
        assertFalse(svc.castActive);
        assertTrue(svc.playing);
        assertEquals(1f, localVolume(), 0f);
    }

    @Test
    public void playPauseFromThePlayerReachTheDevice() throws Exception {
        RemoteMediaClient device = cast();
        phone.get().findViewById(R.id.pause).performClick();
        Host.pump();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, device.getPlayerState());
        assertFalse(svc.playing);
        Host.advance(600);
        phone.get().findViewById(R.id.pause).performClick();
        Host.pump();
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device.getPlayerState());
        assertTrue(svc.playing);
    }

    /** A song that ends while casting goes on to the next one, on the device. */
    @Test
    public void aSongThatEndsWhileCastingGoesOnToTheNextOnTheDevice() throws Exception {
        MainActivity.playbackService.prev(true); // Beta, 4 s
        Host.pump();
        RemoteMediaClient device = cast();
        Host.advance(6000);
        until(() -> "Gamma".equals(svc.getTrackName()) && device.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING);
        assertEquals("Gamma", svc.getTrackName());
        assertTrue(svc.playing);
        assertTrue(svc.castSyncEnabled);
        assertTrue(device.getApproximateStreamPosition() < 4000); // the device plays Gamma from its start
    }

    @Test
    public void endingTheSessionResumesLocallyAtTheDevicesPosition() throws Exception {
        RemoteMediaClient device = cast();
        device.seek(40000); // e.g. the TV's own remote
        Host.advance(5000);
        long at = device.getApproximateStreamPosition();
        sessions.endCurrentSession(true);
        Host.pump();
        assertFalse(svc.castActive);
        assertTrue(svc.playing);
        assertEquals(1f, localVolume(), 0f);
        assertEquals(at, svc.getPosition(), 1000); // the player may have run on for a few frames
    }
}
