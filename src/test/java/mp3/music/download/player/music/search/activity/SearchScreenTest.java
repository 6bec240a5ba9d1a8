/*
 * Opens the search screen the way a user does, through the main activity's search menu item, then
 * types queries into its SearchView. It checks the result rows, the playback queue and the
 * fragments that rows open. Two WAV files, Blue and Deep Blue, are added so that titles, an album
 * and an artist all contain "blue". type() waits until the activity clears searchTask, so each
 * assertion sees a finished search; the row helpers come from LibraryListsTest.
 */
package mp3.music.download.player.music.search.activity;

import static app.playback.binder.LibraryListsTest.firstTexts;
import static app.playback.binder.LibraryListsTest.list;
import static app.playback.binder.LibraryListsTest.rows;
import static app.playback.binder.LibraryListsTest.shows;
import static app.playback.binder.LibraryListsTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupMenu;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

import app.playback.binder.LibraryListsTest;
import mp3.music.download.player.music.search.R;
import testhost.Host;
import testhost.Ui;

/** Issue 9 (search half): the search screen opened from the main activity's menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Activity_search search;
    RecyclerView results;

    @Before
    public void setUp() throws Exception {
        File dir = Host.library(tmp.newFolder());
        // Blue belongs to artist Blue Band and album Blue Days, and Deep Blue to artist Ann; the
        // artist and album rows below rely on this.
        Host.wav(dir, "d.wav", 70000, "Blue", "Blue Band", "Blue Days", "Pop", 2003, 1);
        Host.wav(dir, "e.wav", 2000, "Deep Blue", "Ann", "First", "Rock", 2001, 3);
        MainActivity main = Ui.main(dir);
        // clickMenuItem returns true only if the activity handled the item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_search));
        Intent started = shadowOf(main).getNextStartedActivity();
        // Builds the screen from the intent the activity started, so it receives the same extras.
        search = Robolectric.buildActivity(Activity_search.class, started).setup().get();
        results = search.findViewById(R.id.rv);
    }

    /** Types the query and waits for the search task it starts. */
    void type(String text) {
        ((SearchView) search.findViewById(R.id.search_view)).setQuery(text, false);
        // searchTask returns to null once the search has finished.
        until(() -> search.searchTask == null);
    }

    @Test
    public void typingATitleListsTheSongItsAlbumAndArtist() {
        type("blue");
        // songs that start with the text come first, then those that hold it, each once
        shows(search.getString(R.string.songs) + ";Blue;Deep Blue;" + search.getString(R.string.album) + ";Blue Days;"
                + search.getString(R.string.artist) + ";Blue Band;", () -> firstTexts(results));
        // Row 0 is the songs header, so row 1 is the song Blue, with its artist and album joined
        // by " | ".
        assertTrue(rows(results).get(1).startsWith("Blue|Blue Band | Blue Days|"));
    }

    @Test
    public void tappingTheSongPlaysIt() {
        type("blue");
        // Child 1 is the song Blue; tapping it queues only that song.
        results.getChildAt(1).performClick();
        Host.advance(100);
        MediaPlaybackService svc = LibraryListsTest.service();
        assertTrue(svc.playing);
        assertEquals("Blue", svc.getTrackName());
        assertArrayEquals(new long[]{LibraryListsTest.idOf("Blue")}, MediaPlaybackService.getQueue(svc));
    }

    @Test
    public void anAlbumOrArtistOpensItsSongs() {
        type("blue");
        // Children run: songs header, Blue, Deep Blue, album header, Blue Days; index 4 is the
        // album.
        results.getChildAt(4).performClick();
        Host.advance(100);
        shows("Blue;", () -> firstTexts(list(search.getSupportFragmentManager().findFragmentById(R.id.search_container))));
        // Back closes the album's song list, leaving the search results.
        search.onBackPressed();
        Host.advance(100);
        type("ann");
        // For "ann", the first row under the header is the artist Ann, whose songs are Alpha, Beta
        // and Deep Blue.
        results.getChildAt(1).performClick();
        Host.advance(100);
        shows("Alpha;Beta;Deep Blue;", () -> firstTexts(list(search.getSupportFragmentManager().findFragmentById(R.id.search_container))));
    }

    @Test
    public void rowMenuPlaysAnArtist() {
        type("ann");
        results.getChildAt(1).findViewById(R.id.img_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_play));
        Host.advance(100);
        // Playing the artist from its row menu queues all three of Ann's songs.
        assertEquals(3, MediaPlaybackService.getQueue(LibraryListsTest.service()).length);
        assertTrue(LibraryListsTest.service().playing);
    }

    @Test
    public void anEmptyQueryShowsNothingAndNoMatchSaysSo() {
        type("blue");
        type("");
        // Clearing the query empties the list, headers included.
        assertEquals(0, results.getAdapter().getItemCount());
        type("zzz");
        // A query with no match shows a single row with the nosongs text.
        shows(search.getString(R.string.nosongs) + ";", () -> firstTexts(results));
    }
}
