/*
 * Checks the floating video window service against the full-screen player. It covers handing
 * playback over at the same position, moving to the next video, returning to full screen, a
 * VIEW-intent video with no list, and closing. setUp creates two clips, registers them as media,
 * and grants read-media and overlay permissions. player builds the VideoActivity from the next
 * started intent and runs it for 1 s. popUp plays the two-clip list from its start, lets it reach
 * 5 s, opens the pop-up and returns the running service.
 */
package mp3.music.download.player.music.search.vid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.video.helper.VideoPlaylistHelper;
import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;
import standin.media.ShadowAudioParametersStandIn;
import standin.media.ShadowPlaybackParamsStandIn;
import testhost.Host;
import testhost.Videos;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAudioParametersStandIn.class, ShadowPlaybackParamsStandIn.class})
public class FloatingVideoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File one;
    private File two;

    @Before
    public void setUp() throws Exception {
        File dir = tmp.newFolder("Clips");
        one = Videos.mp4(dir, "one.mp4", 90000);
        two = Videos.mp4(dir, "two.mp4", 80000);
        Host.media(dir);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        ShadowSettings.setCanDrawOverlays(true);
        MyApplication.instance.useService = false;
    }

    private static VideoActivity player() {
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // This second counts toward every position checked after a player is built.
        Host.advance(1000);
        return a;
    }

    /** The pop-up from the full-screen player at 5 s: the floating window plays on. */
    private videoflt popUp() {
        VideoPlaylistHelper.playVideos(Host.app(), new ArrayList<>(Arrays.asList(one.getPath(), two.getPath())), 0);
        VideoActivity a = player();
        Host.advance(4000);
        shadowOf(a).clickMenuItem(R.id.action_popup);
        Host.pump();
        // The full-screen player must stop once the window takes over.
        assertFalse(a.videoView.isPlaying());
        return Host.service(videoflt.class).get();
    }

    @Test
    public void popUpPlaysTheSameVideoAtTheSamePositionAndNextPlaysTheNextOne() {
        videoflt window = popUp();
        Host.advance(1000);
        assertTrue(window.overlayView.isAttachedToWindow());
        assertTrue(shadowOf(window).getLastForegroundNotification() != null);
        assertEquals(one.getPath(), window.videoView.videoPath);
        assertTrue(window.videoView.isPlaying());
        long position = window.videoView.player.getPosition();
        // 5 s handed over plus 1 s of playing in the window gives 6000 to 6999 ms.
        assertTrue("at " + position, position >= 6000 && position < 7000);

        // Next moves from one.mp4 to two.mp4 in the list given to playVideos.
        window.btnNext.performClick();
        Host.advance(1000);
        assertEquals(two.getPath(), window.videoView.videoPath);
        assertTrue(window.videoView.isPlaying());
    }

    @Test
    public void expandReturnsToTheFullScreenPlayerAtThatPosition() {
        videoflt window = popUp();
        Host.advance(3000);
        long position = window.videoView.player.getPosition();
        window.btnExpand.performClick();
        // Expanding stops the service and starts the full-screen player.
        assertTrue(shadowOf(window).isStoppedBySelf());
        VideoActivity a = player();
        assertEquals(one.getPath(), a.currentPath);
        assertTrue(a.videoView.isPlaying());
        long resumed = a.videoView.mediaHost.getPosition();
        // player() runs 1 s after the expand, so the position may grow by that much. The 1500 ms
        // bound leaves half a second of slack.
        assertTrue("at " + resumed + " from " + position, resumed >= position && resumed < position + 1500);
    }

    /** A video opened from a file manager (a VIEW intent, no list): next keeps it playing; it goes to the pop-up and back. */
    @Test
    public void aVideoOpenedFromAFileManagerGoesToThePopUpAndBack() {
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(one))).setup().get();
        Host.advance(5000);
        // With no list, next keeps playing the same file. A restart would put the position near
        // 1000 ms, not 6000.
        a.findViewById(R.id.playlist_next).performClick();
        Host.advance(1000);
        long position = a.videoView.mediaHost.getPosition();
        assertTrue("at " + position, position >= 6000 && position < 7000);

        shadowOf(a).clickMenuItem(R.id.action_popup);
        Host.pump();
        videoflt window = Host.service(videoflt.class).get();
        Host.advance(1000);
        assertEquals(one.getPath(), window.videoView.videoPath);
        assertTrue(window.videoView.isPlaying());
        window.btnExpand.performClick();
        VideoActivity b = player();
        assertEquals(one.getPath(), b.currentPath);
        assertTrue(b.videoView.isPlaying());
    }

    @Test
    public void closeRemovesTheWindowAndStopsPlayback() {
        videoflt window = popUp();
        ServiceController<videoflt> controller = Host.service(videoflt.class);
        window.btnClose.performClick();
        assertTrue(shadowOf(window).isStoppedBySelf());
        // Robolectric's stopSelf only records the stop. destroy runs the service's teardown, which
        // the checks below depend on.
        controller.destroy();
        assertFalse(window.overlayView.isAttachedToWindow());
        assertNull(window.videoView.player);
        // The application-wide flag is cleared when the window goes.
        assertFalse(MyApplication.instance.floatingVideoActive);
    }
}
