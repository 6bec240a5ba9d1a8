/*
 * Tests the video player activity under Robolectric. Before each test, two MP4 clips are built in
 * a temporary folder and registered with the host's media index. Each test launches the activity
 * through the playlist helper or a view intent and drives it with clicks, menu items, synthetic
 * touches and broadcasts. After each action the test calls Host.advance or Host.pump before it
 * checks the activity's path, playback state, position, speed, volume or aspect mode.
 */
package mp3.music.download.player.music.search.vid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.video.helper.VideoPlaylistHelper;
import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.vid.widget.TextureRenderView;
import standin.media.ShadowPlaybackParamsStandIn;
import testhost.Host;
import testhost.Videos;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlaybackParamsStandIn.class)
public class VideoPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Rebuilt for each test by setUp: one is passed 90000 and two is passed 80000 as the length
     * argument of Videos.mp4.
     */
    private File one;
    private File two;

    @Before
    public void setUp() throws Exception {
        File dir = tmp.newFolder("Clips");
        one = Videos.mp4(dir, "one.mp4", 90000);
        two = Videos.mp4(dir, "two.mp4", 80000);
        // Runs after the clips are written; tests that add files call it again so the new files
        // are included.
        Host.media(dir);
        // The media read permissions are granted before any launch, because the activity is opened
        // from these indexed files.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        // The sleep timer is a static, so it is cleared here to keep a timer set by one test from
        // reaching the next.
        MyApplication.sleepTime = null;
    }

    private VideoActivity open(int position) {
        return open(position, one, two);
    }

    /**
     * Builds the path list and lets VideoPlaylistHelper start the player, then catches the intent
     * it fired and runs the activity through setup. The helper must start an activity, or the
     * captured intent is null. Advancing 1000 afterwards lets the clip prepare and start before
     * the caller checks it.
     */
    private VideoActivity open(int position, File... videos) {
        ArrayList<String> paths = new ArrayList<>();
        for (File video : videos) {
            paths.add(video.getPath());
        }
        VideoPlaylistHelper.playVideos(Host.app(), paths, position);
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        Host.advance(1000);
        return a;
    }

    private static void touch(VideoActivity a, long at, int action, float x, float y) {
        // The down time and event time are both set to the given moment, so a sequence of calls
        // with rising times reads as one gesture.
        MotionEvent e = MotionEvent.obtain(at, at, action, x, y, 0);
        a.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void playsPausesSeeksByDoubleTapAndGoesToNext() {
        VideoActivity a = open(0);
        assertEquals(one.getPath(), a.currentPath);
        assertTrue(a.videoView.isPlaying());
        a.findViewById(R.id.player_overlay_play).performClick();
        Host.advance(500);
        assertFalse(a.videoView.isPlaying());
        // The player is paused first, so the position cannot move between this read and the check
        // after the double tap.
        long before = a.videoView.mediaHost.getPosition();
        long t = SystemClock.uptimeMillis();
        // Two taps at the same point, 150 apart from one down to the next, count as a double tap.
        // On this side of the screen it seeks forward by 10000, so a paused position p becomes p +
        // 10000.
        touch(a, t, MotionEvent.ACTION_DOWN, 300, 150);
        touch(a, t + 50, MotionEvent.ACTION_UP, 300, 150);
        touch(a, t + 150, MotionEvent.ACTION_DOWN, 300, 150);
        touch(a, t + 200, MotionEvent.ACTION_UP, 300, 150);
        Host.advance(100);
        assertEquals(before + 10000, a.videoView.mediaHost.getPosition());
        a.findViewById(R.id.playlist_next).performClick();
        Host.advance(1000);
        assertEquals(two.getPath(), a.currentPath);
        assertTrue(a.videoView.isPlaying());
    }

    /** With shuffle on, previous goes back to the video played before, not to the first one. */
    @Test
    public void shuffledPreviousReturnsToTheVideoPlayedBefore() throws Exception {
        // The third clip is written after setUp, so the folder is indexed again.
        File three = Videos.mp4(one.getParentFile(), "three.mp4", 70000);
        Host.media(one.getParentFile());
        // Playback starts at index 1 (two), so a previous that went by list order would land on
        // one instead of two.
        VideoActivity a = open(1, one, two, three);
        shadowOf(a).clickMenuItem(R.id.shuffle);
        a.findViewById(R.id.playlist_next).performClick();
        Host.advance(1000);
        assertFalse(two.getPath().equals(a.currentPath));
        a.findViewById(R.id.playlist_previous).performClick();
        Host.advance(1000);
        assertEquals(two.getPath(), a.currentPath);
    }

    /** Videos that can't be opened are skipped; at the end of the shuffled round play starts none. */
    @Test
    public void playAfterShuffledVideosThatCannotBeOpenedStartsNothing() throws Exception {
        // Both files hold 200 bytes with no video content, so the player cannot open them.
        File bad = new File(one.getParentFile(), "bad.mp4");
        File worse = new File(one.getParentFile(), "worse.mp4");
        Files.write(bad.toPath(), new byte[200]);
        Files.write(worse.toPath(), new byte[200]);
        Host.media(one.getParentFile());
        // Playback starts on the only playable clip, so every other clip the shuffled next can
        // reach is unplayable.
        VideoActivity a = open(2, bad, worse, one);
        shadowOf(a).clickMenuItem(R.id.shuffle);
        a.findViewById(R.id.playlist_next).performClick();
        Host.advance(1000);
        assertFalse(one.getPath().equals(a.currentPath));
        a.findViewById(R.id.player_overlay_play).performClick();
        Host.advance(500);
        assertFalse(a.videoView.isPlaying());
    }

    @Test
    public void speedDialogChangesThePlayersSpeed() {
        VideoActivity a = open(0);
        shadowOf(a).clickMenuItem(R.id.playback_speed);
        Host.pump();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("playback_speed");
        TextView speed = dialog.getDialog().findViewById(R.id.playback_speed_value);
        // The dialog starts at the normal speed, 1.00x.
        assertEquals("1.00x", speed.getText().toString());
        assertTrue(Color.alpha(speed.getCurrentTextColor()) > 0); // the normal speed's label shows
        // One press of plus raises the speed by 0.05, from 1.00 to 1.05, checked within 0.001.
        dialog.getDialog().findViewById(R.id.playback_speed_plus).performClick();
        assertEquals(1.05f, a.videoView.mediaHost.mediaPlayer.getPlaybackParams().getSpeed(), 0.001f);
    }

    @Test
    public void swipeOnTheRightChangesTheVolume() {
        AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        // The stream starts at 5, so one step up gives 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        VideoActivity a = open(0);
        long t = SystemClock.uptimeMillis();
        // An upward drag of 50 at x = 280 raises the volume by one step. No advance is needed,
        // because the change happens during dispatch.
        touch(a, t, MotionEvent.ACTION_DOWN, 280, 300);
        touch(a, t + 50, MotionEvent.ACTION_MOVE, 280, 250);
        touch(a, t + 100, MotionEvent.ACTION_UP, 280, 250);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aspectModeCyclesAndIsRememberedForTheFile() {
        VideoActivity a = open(0);
        a.findViewById(R.id.player_overlay_size).performClick();
        assertEquals(1, a.videoView.aspectMode);
        // After the close, pump runs the pending work so the chosen mode is stored before the same
        // file is reopened.
        a.closeVideo();
        Host.pump();
        VideoActivity b = open(0);
        // The reopened file's render view starts in mode 1, and the next press moves it on to 2.
        assertEquals(1, ((TextureRenderView) b.videoView.renderView).measurer.scaleMode);
        b.findViewById(R.id.player_overlay_size).performClick();
        assertEquals(2, b.videoView.aspectMode);
    }

    @Test
    public void playsAVideoAnotherAppSharesByAContentLinkWithoutAPath() {
        Uri link = FileProvider.getUriForFile(Host.app(), "mp3.music.download.player.music.search.provider", one);
        // the device plays the shared stream
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link.toString()), new ShadowMediaPlayer.MediaInfo(90000, 0));
        // The activity is launched straight from a view intent, not through the helper, so it has
        // only the link and no file path.
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        Host.advance(1000);
        assertFalse(a.isFinishing());
        assertEquals(link, a.videoView.videoUri);
        assertTrue(a.videoView.isPlaying());
    }

    @Test
    public void unpluggingHeadphonesPausesAndTheSleepTimerClosesThePlayer() {
        VideoActivity a = open(0);
        // This broadcast stands for unplugged headphones and must pause playback.
        a.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Host.pump();
        assertFalse(a.videoView.isPlaying());
        a.findViewById(R.id.player_overlay_play).performClick();
        assertTrue(a.videoView.isPlaying());

        shadowOf(a).clickMenuItem(R.id.sleep);
        Host.pump();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("time");
        ((EditText) dialog.getView().findViewById(R.id.time_minutes)).setText("5");
        dialog.getView().findViewById(R.id.time_ok).performClick();
        Host.pump();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
        // The test fires the next scheduled alarm at once rather than waiting the five minutes.
        // The player should then stop and finish.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Host.pump();
        assertFalse(a.videoView.isPlaying());
        assertTrue(a.isFinishing());
    }
}
