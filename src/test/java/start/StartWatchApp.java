/*
 * Runs the phone's music service and the watch activity in one Robolectric process and fills the
 * service's queue from the media store. It then taps the watch's play, pause and next buttons and
 * prints, after each step, what the service holds and what the watch shows. The phone's state is
 * read straight from the service; the watch's is read only through its views. Every wait goes
 * through settle, and the run ends by drawing the watch window into a PNG.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import mp3.music.download.player.music.search.MainActivity;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import testhost.Host;

/**
 * The watch app's start command (not a test; surefire runs it only when named):
 *   mvn -B -q test -Dtest=StartWatchApp -Dsurefire.failIfNoSpecifiedTests=false -Dmusic.folder=/path
 * The host's part only: the phone side runs in the same process (the media store stand-in indexes the
 * folder, without one three tagged demo songs; the music service holds them as its queue, paused),
 * the stand-in Wear link (stubs/com/google/android/gms/wearable) carries the messages, and the watch
 * activity starts. Its buttons are tapped: play, pause, next; after each the phone's state and what
 * the watch shows are printed. A PNG of the watch screen: -Dscreen.png=file (default watch-app.png
 * in the temp folder).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w240dp-h240dp")
public class StartWatchApp {
    private MediaPlaybackService phone;
    private Activity watch;

    @Test
    public void start() throws Exception {
        String folder = System.getProperty("music.folder");
        // An unset or empty music.folder falls back to a fresh temporary folder that is handed to
        // Host.library.
        File dir = folder != null && !folder.isEmpty() ? new File(folder)
                : Host.library(Files.createTempDirectory("music").toFile());
        Host.media(dir);
        Host.bindable(MediaPlaybackService.class);
        phone = (MediaPlaybackService) Host.service(MediaPlaybackService.class).get();
        // Only _id is read, sorted by title, so the queue follows title order. try-with-resources
        // closes the cursor.
        try (Cursor c = Host.app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, null, null, "title")) {
            // The array is sized from getCount and filled one row per moveToNext. An empty store
            // gives an empty array, which is still passed with position 0.
            long[] ids = new long[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                ids[i] = c.getLong(0);
            }
            MediaPlaybackService.setQueueTracks(phone, ids, 0);
        }
        Host.pump();
        // The phone is paused so the watch starts against a stopped phone and the first tap of
        // play is a real change.
        phone.pause();
        Host.pump();
        System.out.println("Music folder: " + dir);

        watch = Robolectric.buildActivity(MainActivity.class).setup().get();
        String title = phone.getTrackName();
        // String.valueOf turns a null track name into "null", so the comparison never throws.
        // text() does the same on its side.
        settle(() -> String.valueOf(title).equals(text(R.id.txt_title)));
        Host.advance(4000); // the watch's polls: play state, then position
        // A condition that never holds makes settle run all 100 rounds, giving the watch's polls
        // time to arrive before the report.
        settle(() -> false);
        report("Watch started");

        tap(R.id.btn_play, "play", () -> phone.playing);
        // Lets playback run for 1.5 s, so the pause report shows a position past the start.
        Host.advance(1500);
        tap(R.id.btn_play, "pause", () -> !phone.playing);
        // Read before the tap, so next counts as done once the watch shows any other title. With
        // one track in the queue the title may not change, and settle then gives up after its
        // rounds without failing.
        String before = text(R.id.txt_title);
        tap(R.id.btn_next, "next", () -> !before.equals(text(R.id.txt_title)));
        Host.advance(2000);
        settle(() -> false);
        report("Two seconds later");

        View root = watch.getWindow().getDecorView();
        File png = new File(System.getProperty("screen.png", new File(System.getProperty("java.io.tmpdir"), "watch-app.png").getPath()));
        // Any failure to render or write only prints "No PNG", and the run still ends normally.
        // One such failure is createBitmap rejecting a decor view of zero size.
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream stream = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("PNG of the watch screen: " + png);
        } catch (Throwable t) {
            System.out.println("No PNG: " + t);
        }
    }

    /** Taps a watch button and waits until the phone and the watch show the command's effect. */
    private void tap(int id, String name, BooleanSupplier done) throws InterruptedException {
        watch.findViewById(id).performClick();
        settle(done);
        report("Watch tapped " + name);
    }

    /** The link carries messages on the app's worker threads: pump until done, at most 2 s. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Runs at most 100 rounds of pump plus a 20 ms sleep, about 2 s in all. It never fails on
        // timeout, and the final pump runs even when the condition held at once.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Host.pump();
            Thread.sleep(20);
        }
        Host.pump();
    }

    private String text(int id) {
        return String.valueOf(((android.widget.TextView) watch.findViewById(id)).getText());
    }

    private void report(String step) {
        // The play button's state is read from the resource its drawable was made from.
        // ic_media_pause means the watch shows a pause button.
        int icon = shadowOf(((ImageButton) watch.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
        int progress = ((SeekBar) watch.findViewById(android.R.id.progress)).getProgress();
        // Position and duration are divided by 1000 in integer arithmetic, so 1999 prints as 1.
        System.out.println(step + ":\n  phone: " + (phone.playing ? "playing " : "paused ") + phone.getTrackName()
                + " at " + phone.getPosition() / 1000 + " s of " + phone.getTrackDuration() / 1000 + " s"
                + "\n  watch: " + text(R.id.txt_title) + " / " + text(R.id.txt_album)
                + ", button " + (icon == android.R.drawable.ic_media_pause ? "[pause]" : "[play]")
                + ", position " + progress + " of 1000");
    }
}
