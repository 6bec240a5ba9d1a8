/*
 * Drives the play-queue screen end to end against a real playback service and media library, and
 * checks that the list and the service queue stay in step. Every test starts from the same setUp:
 * the main activity binds the service, the three songs are queued with Gamma playing, and the
 * queue activity is built from the intent that the drawer action fired. Tests then act through the
 * list view, its menu or its action mode. They pump the host's loopers so the service and adapter
 * catch up, then read back both the service queue and the visible titles.
 */
package app.ui.queue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.media.MediaStoreUtils;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.Activity_queue;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import mp3.music.download.player.music.search.drag.DragSortListView;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class QueueFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    QueueFragment queue;
    DragSortListView list;

    /** Plays Gamma of the library (Alpha, Beta, Gamma: ids 1, 2, 3) and opens the queue from the drawer. */
    @Before
    public void setUp() throws Exception {
        // Both static service references are cleared first, so the main activity binds afresh
        // instead of reusing one left from an earlier test.
        MainActivity.playbackService = null;
        MediaStoreUtils.playbackService = null;
        Host.media(Host.library(tmp.newFolder()));
        Host.bindable(MediaPlaybackService.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.pump();
        // Index 2 into ids 1, 2, 3 picks Gamma; try-with-resources closes the cursor once the ids
        // are read.
        try (Cursor songs = MediaStoreUtils.getAllSongsCursor(main)) {
            MediaStoreUtils.playAll(main, MediaStoreUtils.getAllSongIds(songs), 2, false);
        }
        Host.pump();
        main.startAction(R.id.nav_queue);
        // Robolectric records a started activity without launching it, so the queue screen is
        // built by hand from the intent the drawer action left behind.
        Activity_queue screen = Robolectric.buildActivity(Activity_queue.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.pump();
        // queue and list are read once here and shared by every test and helper below.
        queue = (QueueFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container_body);
        list = queue.listView;
    }

    /**
     * Joins the title text of each laid-out row with commas, e.g. "Alpha,Beta,Gamma"; only rows
     * that currently have child views count, which here covers all three songs.
     */
    private String titles() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            b.append(i > 0 ? "," : "").append(((TextView) list.getChildAt(i).findViewById(R.id.txt_title)).getText());
        }
        return b.toString();
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are both now; the event is recycled after dispatch because
        // obtain takes it from a pool.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void listsThePlayQueue() {
        assertEquals("Alpha,Beta,Gamma", titles());
    }

    @Test
    public void tappingARowPlaysIt() throws Exception {
        // Position 0 with id 1 is Alpha's row, so the click must switch playback from Gamma to
        // Alpha.
        list.performItemClick(list.getChildAt(0), 0, 1);
        Host.pump();
        assertEquals("Alpha", MediaStoreUtils.playbackService.getTrackName());
        assertTrue(MediaStoreUtils.playbackService.isPlaying());
    }

    /** The queue's menu: shuffle plays it shuffled, clear empties it. */
    @Test
    public void menuShufflesAndClearsTheQueue() throws Exception {
        assertTrue(shadowOf(queue.getActivity()).clickMenuItem(R.id.action_shuffle));
        Host.pump();
        assertEquals(1, MediaStoreUtils.playbackService.getShuffleMode());
        assertTrue(MediaStoreUtils.playbackService.isPlaying());
        // Clearing must empty both the service queue and the adapter, so a list that still holds
        // rows after the clear fails the last check.
        shadowOf(queue.getActivity()).clickMenuItem(R.id.action_clear_playlist);
        Host.pump();
        assertEquals(0, MediaStoreUtils.playbackService.getQueue().length);
        assertEquals(0, list.getCount());
    }

    @Test
    public void draggingARowByItsHandleMovesItInTheQueue() throws Exception {
        View row = list.getChildAt(0);
        View handle = row.findViewById(R.id.icon);
        // The press lands at the handle's centre: x is inside the row, and y is turned into list
        // coordinates by adding the row's top to the handle's offset.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, row.getTop() + handle.getTop() + handle.getHeight() / 2f);
        // Dropping on the vertical centre of the third row moves Alpha from position 0 to 2, so
        // ids 1, 2, 3 become 2, 3, 1.
        float y = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2f;
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        Host.pump();
        assertArrayEquals(new long[]{2, 3, 1}, MediaStoreUtils.playbackService.getQueue());
        assertEquals("Beta,Gamma,Alpha", titles());
        // Gamma keeps playing although its queue position shifts from 2 to 1, so the move must
        // follow the current track rather than its index.
        assertEquals("Gamma", MediaStoreUtils.playbackService.getTrackName());
    }

    @Test
    public void removeTakesTheSelectedSongOut() throws Exception {
        // Long-pressing the second row (position 1, id 2, Beta) selects it and opens the action
        // mode that is read next.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 2);
        ActionMode mode = queue.viewModel.actionMode;
        queue.actionModeCallback.onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_remove));
        Host.pump();
        assertArrayEquals(new long[]{1, 3}, MediaStoreUtils.playbackService.getQueue());
        assertEquals("Alpha,Gamma", titles());
        // The remove action must also end the action mode, which clears viewModel.actionMode.
        assertNull(queue.viewModel.actionMode);
    }

    /** A song gone from the media store drops out of the queue when the list reloads. */
    @Test
    public void aSongDeletedFromTheStoreLeavesTheQueue() throws Exception {
        // Id 2 is Beta; deleting its store row does not by itself change the queue.
        queue.getContext().getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 2), null, null);
        // The "filedel" string posted on the default EventBus makes the list reload and drop the
        // missing song from the list and the service.
        EventBus.getDefault().post("filedel");
        Host.pump();
        assertEquals("Alpha,Gamma", titles());
        assertArrayEquals(new long[]{1, 3}, MediaStoreUtils.playbackService.getQueue());
    }
}
