/*
 * Opens audio files through the app's two VIEW handlers, the preview activity and the floating
 * player, and checks playback and shutdown. setUp finds Alpha in the media library and builds one
 * implicit VIEW intent for it. viewWith first proves that the manifest resolves that intent to the
 * wanted activity, then makes it explicit as a chooser would. Each test builds the activity from
 * that intent, settles the UI, and inspects the media player held by the activity or by the fltser
 * service it starts. The floating tests set the overlay permission first, since the opener
 * branches on it.
 */
package mp3.music.download.player.music.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import app.media.MediaStoreUtils;
import mp3.music.download.player.music.search.R;
import testhost.Host;
import testhost.Ui;

/** Issue 15: the audio preview and the floating audio player, opened by a VIEW intent. */
@RunWith(RobolectricTestRunner.class)
public class AudioPreviewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The implicit VIEW intent for Alpha's content URI with the type audio/x-wav; every test
     * resolves it through viewWith.
     */
    Intent view;

    @Before
    public void setUp() throws Exception {
        Host.media(Host.library(tmp.newFolder()));
        Host.bindable(MediaPlaybackService.class);
        MainActivity.playbackService = null;
        MediaStoreUtils.playbackService = null;
        long alpha = MediaStoreUtils.getAllSongIds(MediaStoreUtils.getAllSongsCursor(Host.app()))[0];
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, alpha);
        view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/x-wav");
    }

    /** The VIEW intent made explicit for the app's target of that class (as the chooser does). */
    Intent viewWith(Class<?> target) {
        List<String> targets = new ArrayList<>();
        for (ResolveInfo info : Host.app().getPackageManager().queryIntentActivities(view, 0)) {
            targets.add(info.activityInfo.name);
        }
        // The resolved class names are the failure message, so a mismatch shows which activities
        // the intent did reach.
        assertTrue(targets.toString(), targets.contains(target.getName()));
        // A copy of the intent is made explicit, leaving view unchanged for the next call.
        return new Intent(view).setClassName(Host.app(), target.getName());
    }

    @Test
    public void previewPlaysTheFileShowsItsTitleAndHandsItToTheMusicService() throws Exception {
        Audio_preview preview = Robolectric.buildActivity(Audio_preview.class, viewWith(Audio_preview.class)).setup().get();
        Ui.settle();
        assertEquals("Alpha", preview.titleView.getText().toString());
        assertTrue(preview.mediaPlayer.isPlaying());
        // Moving the clock 1500 ms must move the player at least as far, so the preview must
        // actually advance and not merely report that it started.
        Host.advance(1500);
        assertTrue(preview.mediaPlayer.getCurrentPosition() >= 1500);

        // Handing the file to the app finishes the preview, makes the music service play Alpha,
        // and opens MainActivity.
        preview.findViewById(R.id.btn_playinapp).performClick();
        Ui.settle();
        assertTrue(preview.isFinishing());
        assertEquals("Alpha", MediaStoreUtils.playbackService.getTrackName());
        assertTrue(MediaStoreUtils.playbackService.isPlaying());
        assertEquals(MainActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpluggingHeadphonesPausesThePreview() {
        Audio_preview preview = Robolectric.buildActivity(Audio_preview.class, viewWith(Audio_preview.class)).setup().get();
        Ui.settle();
        assertTrue(preview.mediaPlayer.isPlaying());
        // The noisy broadcast goes through the app context, so the preview's receiver must be
        // registered while the preview is open.
        Host.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Ui.settle();
        assertFalse(preview.mediaPlayer.isPlaying());
    }

    /**
     * Down time and event time are both now; an event made this way reports the same raw
     * coordinates as x and y.
     */
    static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void floatingPlayerPlaysPausesAndClosesWhenDroppedOnTheTrash() {
        ShadowSettings.setCanDrawOverlays(true);
        Audio_prev_flt opener = Robolectric.buildActivity(Audio_prev_flt.class, viewWith(Audio_prev_flt.class)).setup().get();
        Ui.settle();
        // The opener only hands off: it starts fltser and finishes at once.
        assertTrue(opener.isFinishing());
        fltser player = Host.service(fltser.class).get();
        assertTrue(player.mediaPlayer.isPlaying());
        // The popup's play button toggles, so one click pauses the file that started playing.
        player.popupRoot.findViewById(R.id.btn_play).performClick();
        assertFalse(player.mediaPlayer.isPlaying());

        int[] trash = new int[2];
        player.trashView.getLocationOnScreen(trash);
        // The trash centre is taken in screen coordinates, which is where the drag must end.
        float x = trash[0] + player.trashView.getWidth() / 2f, y = trash[1] + player.trashView.getHeight() / 2f;
        View cover = player.popupRoot.findViewById(R.id.img_albumart);
        // Pressing the cover at (10, 10) and moving to the trash centre drags the popup; the trash
        // must be visible while it moves.
        cover.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        cover.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y));
        assertEquals(View.VISIBLE, player.trashView.getVisibility());
        cover.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        // Releasing over the trash makes the service stop itself.
        assertTrue(shadowOf(player).isStoppedBySelf());
    }

    @Test
    public void withoutTheOverlayPermissionTheFloatingPlayerAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(Audio_prev_flt.class, viewWith(Audio_prev_flt.class)).setup();
        Ui.settle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Accepting the dialog sends the user to the overlay permission settings, and no fltser
        // may have been started.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.settle();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(Host.app()).getNextStartedActivity().getAction());
        assertTrue(Host.services.get(fltser.class) == null);
    }
}
