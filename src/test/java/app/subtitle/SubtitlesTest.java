/*
 * Plays a generated video in VideoActivity and checks the caption it shows from a subtitle file
 * against the playback position. It also covers the subtitle delay, turning subtitles off and on,
 * a double-tap seek, and subtitles found and downloaded from a subtitle server. Each test writes
 * its subtitle file or server folder, then opens the video through VideoPlaylistHelper and the
 * activity it starts. caption polls the subtitle view while real time passes, since the caption is
 * set from the ticker's own thread. Tests that use a server stop it in tearDown.
 */
package app.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import app.media.AppUtils;
import app.video.helper.VideoPlaylistHelper;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.vid.VideoActivity;
import standin.media.ShadowPlaybackParamsStandIn;
import standin.subtitles.SubtitleServerStandIn;
import testhost.Host;
import testhost.Videos;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlaybackParamsStandIn.class)
public class SubtitlesTest {
    /**
     * Three cues: Hello 1–3 s, World 5–7 s, Again 9–11 s, with empty gaps between them that tests
     * use to check for a blank caption.
     */
    private static final String SRT = "1\n00:00:01,000 --> 00:00:03,000\nHello\n\n2\n00:00:05,000 --> 00:00:07,000\nWorld\n\n"
            + "3\n00:00:09,000 --> 00:00:11,000\nAgain\n\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The test video, in a folder named Clips that is also handed to Host.media.
     */
    private File video;
    /**
     * Set only by tests that serve subtitles; otherwise null, which tearDown checks.
     */
    private SubtitleServerStandIn server;

    @Before
    public void setUp() throws Exception {
        File dir = tmp.newFolder("Clips");
        video = Videos.mp4(dir, "one.mp4", 90000);
        Host.media(dir);
        // Granted on the application before any activity opens.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private VideoActivity open() {
        // The helper starts the activity with an intent; the test takes that intent and builds the
        // activity from it itself.
        VideoPlaylistHelper.playVideos(Host.app(), new ArrayList<>(Collections.singletonList(video.getPath())), 0);
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // Gives playback a second to start, so positions in the tests count from about 1 s.
        Host.advance(1000);
        return a;
    }

    /** The caption shown, waiting (at most 10 s) for the subtitle ticker's thread to show the expected one. */
    private static String caption(VideoActivity a, String expected) throws InterruptedException {
        String shown = null;
        // Polls up to 100 times, 100 ms apart, and stops once the expected text appears; it
        // returns the last text read, so a failing assertEquals reports what was really on screen.
        for (int i = 0; i < 100 && !expected.equals(shown); i++) {
            Thread.sleep(100);
            Host.pump();
            shown = a.subtitleDisplay.getText().toString().trim();
        }
        return shown;
    }

    private static void touch(VideoActivity a, long at, int action) {
        // Down time equals event time; x 20 lies on the left half, where a double tap seeks back.
        MotionEvent e = MotionEvent.obtain(at, at, action, 20, 150, 0);
        a.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void playerShowsTheCaptionOfThePositionWithItsDelayAndOff() throws Exception {
        // Written next to the video with the same base name, where the player finds it unprompted.
        Files.write(new File(video.getParentFile(), "one.srt").toPath(), SRT.getBytes(StandardCharsets.UTF_8));
        VideoActivity a = open();
        Host.advance(1000);
        // About 2 s in, inside Hello's 1–3 s.
        assertEquals("Hello", caption(a, "Hello"));
        Host.advance(2000);
        // About 4 s in, in the gap between Hello and World.
        assertEquals("", caption(a, ""));

        shadowOf(a).clickMenuItem(R.id.delay_sub);
        Host.pump();
        DialogFragment delay = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("sub_delay");
        // Four presses of plus shift the captions far enough that World is due at this position.
        for (int i = 0; i < 4; i++) {
            delay.getDialog().findViewById(R.id.playback_speed_plus).performClick();
        }
        assertEquals("World", caption(a, "World"));

        // The first tap hides the subtitle view.
        shadowOf(a).clickMenuItem(R.id.video_menu_disablesub);
        assertNotEquals(View.VISIBLE, a.subtitleDisplay.getVisibility());
        // Time passes while subtitles are hidden; once they are back on, the caption must be the
        // one due now, Again, not one left from before.
        Host.advance(4000);
        shadowOf(a).clickMenuItem(R.id.video_menu_disablesub);
        Host.pump();
        assertEquals(View.VISIBLE, a.subtitleDisplay.getVisibility());
        assertEquals("Again", caption(a, "Again"));
    }

    @Test
    public void aDoubleTapBackIntoACaptionShownBeforeShowsItAgain() throws Exception {
        Files.write(new File(video.getParentFile(), "one.srt").toPath(),
                "1\n00:00:01,000 --> 00:00:03,000\nHello\n\n2\n00:00:20,000 --> 00:00:22,000\nWorld\n\n".getBytes(StandardCharsets.UTF_8));
        VideoActivity a = open();
        Host.advance(1000);
        assertEquals("Hello", caption(a, "Hello"));
        // At about 12 s no caption is due; World starts only at 20 s.
        Host.advance(10000);
        assertEquals("", caption(a, ""));
        long t = SystemClock.uptimeMillis();
        // a double tap on the left half goes back 10 s
        touch(a, t, MotionEvent.ACTION_DOWN);
        // Two taps 150 ms apart on the left half make the double tap.
        touch(a, t + 50, MotionEvent.ACTION_UP);
        touch(a, t + 150, MotionEvent.ACTION_DOWN);
        touch(a, t + 200, MotionEvent.ACTION_UP);
        Host.advance(100);
        // Back 10 s from about 12 s is about 2 s, inside Hello again: a caption already shown must
        // show once more after seeking back.
        assertEquals("Hello", caption(a, "Hello"));
    }

    @Test
    public void aNegativeDelayDuringTheLastCaptionShowsTheOneBefore() throws Exception {
        Files.write(new File(video.getParentFile(), "one.srt").toPath(), SRT.getBytes(StandardCharsets.UTF_8));
        VideoActivity a = open();
        // The 1 s from open plus 8.5 s is about 9.5 s, inside Again.
        Host.advance(8500);
        assertEquals("Again", caption(a, "Again"));
        shadowOf(a).clickMenuItem(R.id.delay_sub);
        Host.pump();
        DialogFragment delay = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("sub_delay");
        // Six presses of minus move the captions the other way, so World becomes the cue due at
        // this position.
        for (int i = 0; i < 6; i++) {
            delay.getDialog().findViewById(R.id.playback_speed_minus).performClick();
        }
        assertEquals("World", caption(a, "World"));
    }

    /** Serves the subtitle files in subs from the server stand-in, which the settings point at, over wifi. */
    private void serveOnWifi(File subs) throws Exception {
        server = new SubtitleServerStandIn(subs);
        // commit writes synchronously, so the address is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("subtitle_server_url", server.url()).commit();
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Marks the active network as wifi through the connectivity service's shadow.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    @Test
    public void serverSearchByFileAndByTextListsTheSubtitleAndItsDownloadIsShown() throws Exception {
        File subs = tmp.newFolder("server");
        Files.write(new File(subs, "Summer Holiday.eng.srt").toPath(), SRT.getBytes(StandardCharsets.UTF_8));
        // Movie.eng.srt has a single cue, Cold, so a wrong pick would show in the caption.
        Files.write(new File(subs, "Movie.eng.srt").toPath(), "1\n00:00:00,000 --> 00:00:09,000\nCold\n".getBytes(StandardCharsets.UTF_8));
        // A byte copy of the test video, so a search by file hash and size matches Movie.
        Files.copy(video.toPath(), new File(subs, "Movie.mp4").toPath());
        serveOnWifi(subs);
        VideoActivity a = open();

        shadowOf(a).clickMenuItem(R.id.down_sub);
        Host.pump();
        SubtitleDialog dialog = (SubtitleDialog) a.getSupportFragmentManager().findFragmentByTag("subdwnld");
        RecyclerView rows = dialog.getView().findViewById(R.id.rv);
        // first by the video file (its hash and size): the server knows a copy of it as Movie.mp4
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        Host.pump();
        // Only Movie.eng.srt matches by file.
        assertEquals(1, rows.getChildCount());
        assertEquals("Movie.eng.srt", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());

        // The lower-case query still matches Summer Holiday.eng.srt.
        dialog.searchInput.setText("summer holiday");
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        Host.pump();
        assertEquals(1, rows.getChildCount());
        assertEquals("Summer Holiday.eng.srt", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());

        rows.getChildAt(0).performClick();
        Host.pump();
        // The download goes to the app's subtitle folder, named after the video's file with
        // _dwn.srt added.
        File written = new File(AppUtils.getSubtitleDir(), "one.mp4_dwn.srt");
        assertTrue(written.exists());
        Host.advance(1000);
        // The caption comes from the downloaded file, Hello from SRT, not Cold.
        assertEquals("Hello", caption(a, "Hello"));
    }

    @Test
    public void aDownloadThatGetsNoFileKeepsTheSubtitleDownloadedBefore() throws Exception {
        File subs = tmp.newFolder("server");
        File offered = new File(subs, "Summer Holiday.eng.srt");
        Files.write(offered.toPath(), SRT.getBytes(StandardCharsets.UTF_8));
        serveOnWifi(subs);
        File before = new File(AppUtils.getSubtitleDir(), "one.mp4_dwn.srt");
        // A subtitle already downloaded for this video, with SRT's content.
        Files.write(before.toPath(), SRT.getBytes(StandardCharsets.UTF_8));
        VideoActivity a = open();

        shadowOf(a).clickMenuItem(R.id.down_sub);
        Host.pump();
        SubtitleDialog dialog = (SubtitleDialog) a.getSupportFragmentManager().findFragmentByTag("subdwnld");
        RecyclerView rows = dialog.getView().findViewById(R.id.rv);
        dialog.searchInput.setText("summer holiday");
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        Host.pump();
        // At this point the server still lists the file.
        assertEquals(1, rows.getChildCount());

        // the server no longer has the file it listed: the download gets none
        assertTrue(offered.delete());
        rows.getChildAt(0).performClick();
        Host.pump();
        assertTrue(before.exists());
        // The earlier file remains, with its old content byte for byte.
        assertEquals(SRT, new String(Files.readAllBytes(before.toPath()), StandardCharsets.UTF_8));
    }
}
