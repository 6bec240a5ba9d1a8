/*
 * Robolectric tests of the app's videos tab. Each test builds a folder tree of clips, puts the
 * videos tab first through a stored preference, and opens MainActivity. It then walks the fragment
 * tree to the folder list and to a folder's video list and taps a row. Finally it builds
 * VideoActivity from the intent MainActivity started and checks what it plays.
 */
package videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import mp3.music.download.player.music.search.vid.VideoActivity;
import testhost.Host;
import testhost.Videos;

@RunWith(RobolectricTestRunner.class)
public class VideosTabTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Depth-first search that returns the first fragment of the type, in list order, or null when
     * none matches. It looks into a fragment's children only when that fragment is added, since
     * getChildFragmentManager throws on a fragment that is not attached.
     */
    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T child = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Indexes root, then starts the app with the videos tab first. */
    private static MainActivity openWithVideosTabFirst(File root) {
        Host.media(root);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        // Uses commit() rather than apply(), so the order is already stored when the activity is
        // built and reads it.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("key_dragordr", "4,0,1,2,3,5,6,7").commit();
        Host.bindable(MediaPlaybackService.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.pump();
        return main;
    }

    @Test
    public void tabListsFoldersAFolderListsItsVideosAndATapPlaysOne() throws Exception {
        File root = tmp.newFolder();
        Videos.mp4(new File(root, "Clips"), "one.mp4", 5000);
        Videos.mp4(new File(root, "Clips"), "two.mp4", 6000);
        Videos.mp4(new File(root, "Trips"), "three.mp4", 7000);
        MainActivity main = openWithVideosTabFirst(root);

        // Clips holds two files and Trips one, so the tab must show two folder rows with Clips
        // first. The second line of the Clips row reads "2 " plus the videos string.
        DirectoryListener tab = find(main.getSupportFragmentManager().getFragments(), DirectoryListener.class);
        assertEquals(2, tab.recyclerView.getChildCount());
        View clips = tab.recyclerView.getChildAt(0);
        assertEquals("Clips", text(clips, R.id.ml_item_title));
        assertEquals("2 " + main.getString(R.string.videos), text(clips, R.id.ml_item_resolution));
        assertEquals("Trips", text(tab.recyclerView.getChildAt(1), R.id.ml_item_title));

        clips.performClick();
        Host.pump();
        AdapterListener folder = find(main.getSupportFragmentManager().getFragments(), AdapterListener.class);
        assertEquals(2, folder.recyclerView.getChildCount());
        View row = folder.recyclerView.getChildAt(1);
        // The tapped file is rebuilt from the row's shown name plus ".mp4", so the check does not
        // rely on the order of rows within the folder.
        File tapped = new File(new File(root, "Clips"), text(row, R.id.file_name) + ".mp4");

        row.performClick();
        Host.pump();
        Intent intent = shadowOf(main).getNextStartedActivity();
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        Host.advance(1000);
        assertEquals(tapped.getPath(), player.currentPath);
        // The playlist holds the folder's two videos, not the one in Trips.
        assertEquals(2, player.playlist.size());
        assertTrue(player.videoView.isPlaying());
    }

    @Test
    public void aTapAfterAVideoThatIsGoneFromDiskPlaysTheTappedVideo() throws Exception {
        File root = tmp.newFolder();
        Videos.mp4(new File(root, "Clips"), "one.mp4", 5000);
        Videos.mp4(new File(root, "Clips"), "two.mp4", 6000);
        Videos.mp4(new File(root, "Clips"), "three.mp4", 7000);
        MainActivity main = openWithVideosTabFirst(root);
        find(main.getSupportFragmentManager().getFragments(), DirectoryListener.class).recyclerView.getChildAt(0).performClick();
        Host.pump();
        AdapterListener folder = find(main.getSupportFragmentManager().getFragments(), AdapterListener.class);
        assertEquals(3, folder.recyclerView.getChildCount());
        // the first listed file goes from disk while the list still shows it
        assertTrue(new File(new File(root, "Clips"), text(folder.recyclerView.getChildAt(0), R.id.file_name) + ".mp4").delete());
        View row = folder.recyclerView.getChildAt(1);
        File tapped = new File(new File(root, "Clips"), text(row, R.id.file_name) + ".mp4");

        row.performClick();
        Host.pump();
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The player must play the tapped row's file, not one that shifted into its place when the
        // missing file dropped out. Its playlist keeps only the two files still on disk. There is
        // no Host.advance here, so play state is not checked.
        assertEquals(tapped.getPath(), player.currentPath);
        assertEquals(2, player.playlist.size());
    }
}
