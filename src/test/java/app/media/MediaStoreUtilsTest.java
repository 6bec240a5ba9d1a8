/*
 * Robolectric tests of MediaStoreUtils against a scanned temporary folder: the songs cursor, the
 * category cursors and the path lookup that leaves out the excluded folder. Each test writes WAV
 * files with tags through Host.wav and scans them with Host.media before it queries. The first
 * test also plays the file path it got back, to check that the duration and the completion time
 * match the length the file was written with.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import testhost.Host;

/** Issue 3: the app's media store helpers see a folder's songs, and its files play for their length. */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads from the first row whatever the cursor's position, then closes the cursor. The cursor
     * cannot be used again after this call.
     */
    private static List<String> column(Cursor c, String name) {
        List<String> values = new ArrayList<>();
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            values.add(c.getString(c.getColumnIndexOrThrow(name)));
        }
        c.close();
        return values;
    }

    @Test
    public void helpersListSongsAlbumsArtistsGenresAndTheSongsPlay() throws Exception {
        File dir = tmp.newFolder();
        Host.wav(dir, "a.wav", 3000, "Alpha", "Ann", "First", "Rock", 2001, 1);
        Host.wav(dir, "b.wav", 4000, "Beta", "Bob", "Second", "Jazz", 2002, 1);
        // Sixty-four zero bytes with a video name. The count of 2 below shows that this file is
        // not listed as a song.
        Files.write(new File(dir, "clip.mp4").toPath(), new byte[64]);
        Host.media(dir);
        Context ctx = Host.app();

        Cursor songs = MediaStoreUtils.getAllSongsCursor(ctx);
        assertEquals(2, songs.getCount());
        songs.moveToFirst();
        // The path is read before column() closes this cursor.
        String path = songs.getString(songs.getColumnIndexOrThrow("_data"));
        assertEquals(Arrays.asList("Alpha", "Beta"), column(songs, "title"));
        // The column read from each result shows that 100, 101 and 102 return artist, album and
        // genre cursors.
        assertEquals(Arrays.asList("Ann", "Bob"), column(MediaStoreUtils.getCategoryCursor(ctx, 100), "artist"));
        assertEquals(Arrays.asList("First", "Second"), column(MediaStoreUtils.getCategoryCursor(ctx, 101), "album"));
        // The genres come back by name, Jazz before Rock, even though Rock was written first.
        assertEquals(Arrays.asList("Jazz", "Rock"), column(MediaStoreUtils.getCategoryCursor(ctx, 102), "name"));

        MediaPlayer player = new MediaPlayer();
        boolean[] done = new boolean[1];
        player.setOnCompletionListener(mp -> done[0] = true);
        player.setDataSource(path);
        player.prepare();
        assertEquals(3000, player.getDuration());
        player.start();
        // After 2900 ms the 3000 ms file is not finished. Another 200 ms, 3100 ms in all, passes
        // its end and fires completion.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertFalse(done[0]);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(done[0]);
    }

    @Test
    public void songsOfSeveralFoldersLeaveOutAnExcludedSubfolderInEach() throws Exception {
        File one = tmp.newFolder("One");
        File two = tmp.newFolder("Two");
        Host.wav(one, "a.wav", 3000, "Alpha", "Ann", "First", "Rock", 2001, 1);
        Host.wav(new File(one, "Skip"), "x.wav", 3000, "Xray", "Ann", "First", "Rock", 2001, 2);
        Host.wav(two, "b.wav", 4000, "Beta", "Bob", "Second", "Jazz", 2002, 1);
        Host.media(tmp.getRoot());
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putString("key_exclud_dir", new File(one, "Skip").getPath()).commit();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // Alpha and Beta make 2. Xray in One/Skip is dropped even though its parent folder One is
        // among the paths asked for.
        assertEquals(2, MediaStoreUtils.getSongIdsByPaths(activity, new String[]{one.getPath(), two.getPath()}).length);
    }
}
