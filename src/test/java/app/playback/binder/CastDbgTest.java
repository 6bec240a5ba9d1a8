package app.playback.binder;

import static org.robolectric.Shadows.shadowOf;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import androidx.preference.PreferenceManager;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;
import java.net.InetAddress;
import app.media.MediaStoreUtils;
import app.permission.PermissionUtils;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class CastDbgTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    MediaPlaybackService svc; RemoteMediaClient device;
    void p(String s) { System.out.println("DBG " + s + " dev=" + device.getPlayerState() + "/" + device.getApproximateStreamPosition() + " local=" + svc.getTrackId() + " playing=" + svc.playing + " active=" + svc.castActive + " loaded=" + svc.castMediaLoaded + " clock=" + android.os.SystemClock.uptimeMillis() + " prep=" + svc.player.prepared + " st=" + shadowOf((android.media.MediaPlayer) svc.player.player).getState() + " path=" + svc.currentPath); }
    @Test public void dbg() throws Exception {
        Host.media(Host.library(tmp.newFolder()));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(Host.app()).grantPermissions(PermissionUtils.audioPermissions());
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("firsttime", false).commit();
        Host.bindable(MediaPlaybackService.class);
        MainActivity phone = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.pump();
        svc = (MediaPlaybackService) Host.service(MediaPlaybackService.class).get();
        MediaStoreUtils.playAll(phone, MediaStoreUtils.getAllSongIds(MediaStoreUtils.getAllSongsCursor(phone)), 2, false);
        Host.pump();
        SessionManager sessions = CastContext.getSharedInstance(Host.app()).getSessionManager();
        sessions.startSession();
        device = sessions.getCurrentCastSession().getRemoteMediaClient();
        for (int i = 0; i < 100 && !svc.castMediaLoaded; i++) { Host.pump(); Thread.sleep(20); }
        p("loaded");
        Host.advance(600);
        p("adv600");
        device.seek(40000);
        p("seek");
        Host.advance(5000);
        p("adv5000");
        svc.syncCastPosition = false; svc.seek(45000); p("lseek"); svc.pause(); p("lpause"); svc.play(); p("lplay");
        sessions.endCurrentSession(true);
        p("endcalled");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        p("idle1");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        p("idle2");
        Host.pump();
        p("ended");
    }
}
