/*
 * Exercises MediaPlaybackService through the media browser protocol, as an outside client would.
 * setUp binds the service's browser interface under Robolectric, connects a MediaBrowserCompat and
 * builds a MediaControllerCompat from the session token that the connection yields. Browsing goes
 * through children(), which subscribes to a parent id and collects what the callback delivers once
 * Host.pump runs the pending work. Commands go through the controller's transport controls, and
 * their effect is read back from the service's own track name, queue and playListLen. Each test
 * gets a fresh temporary library, whose songs Alpha and Beta (album First) and Gamma the
 * assertions expect.
 */
package mp3.music.download.player.music.search.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import standin.media.ShadowMediaSessionStandIn;
import testhost.Host;

/** Issue 9 (media browser and session): a car, headset or watch browses and plays through the service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaSessionStandIn.class)
public class MediaBrowserServiceTest {
    /**
     * JUnit creates a new directory for each test and deletes it afterwards, so no library carries
     * over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both fields are set only in setUp; the controller can be built only after connect has
     * delivered a session token.
     */
    MediaBrowserCompat browser;
    MediaControllerCompat controller;

    @Before
    public void setUp() throws Exception {
        // The permission is granted before the library is registered, so code that checks
        // READ_MEDIA_AUDIO finds it granted.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Host.media(Host.library(tmp.newFolder()));
        ComponentName service = new ComponentName(Host.app(), MediaPlaybackService.class);
        Intent browse = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(service);
        // Registers the binder that the service returns from onBind for this exact intent, so the
        // bindService call that MediaBrowserCompat makes is answered by this service. The intent
        // needs SERVICE_INTERFACE as its action because that is the intent the browser binds with.
        shadowOf(Host.app()).setComponentNameAndServiceForBindServiceForIntent(browse, service,
                Host.service(MediaPlaybackService.class).get().onBind(browse));
        // The plain ConnectionCallback observes nothing and there are no root hints; the test
        // learns that the connection happened only by the token that exists after pumping.
        browser = new MediaBrowserCompat(Host.app(), service, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        // connect is asynchronous; without this pump, getSessionToken on the next line would be
        // called before any connection exists.
        Host.pump();
        controller = new MediaControllerCompat(Host.app(), browser.getSessionToken());
    }

    /**
     * Subscribes, pumps, then returns whatever has arrived; if the callback has not fired by then,
     * the list is empty. Later deliveries still append, because the callback keeps a reference to
     * the list.
     */
    private List<MediaItem> children(String parentId) {
        List<MediaItem> items = new ArrayList<>();
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaItem> children) {
                items.addAll(children);
            }
        });
        Host.pump();
        return items;
    }

    /**
     * Titles are CharSequences, so contentEquals compares their characters. A missing title fails
     * the test with the sorted titles that were present.
     */
    private static MediaItem named(List<MediaItem> items, String title) {
        for (MediaItem item : items) {
            if (title.contentEquals(item.getDescription().getTitle())) {
                return item;
            }
        }
        throw new AssertionError(title + " not in " + titles(items));
    }

    /**
     * Accepts MediaItems or session QueueItems; any other element type throws ClassCastException.
     * The TreeSet sorts and drops duplicates, so comparisons ignore order and repeats, and
     * String.valueOf turns a null title into "null".
     */
    private static TreeSet<String> titles(Iterable<?> items) {
        TreeSet<String> titles = new TreeSet<>();
        for (Object item : items) {
            titles.add(String.valueOf(item instanceof MediaItem ? ((MediaItem) item).getDescription().getTitle()
                    : ((MediaSessionCompat.QueueItem) item).getDescription().getTitle()));
        }
        return titles;
    }

    private static MediaPlaybackService service() {
        return (MediaPlaybackService) Host.service(MediaPlaybackService.class).get();
    }

    /** The playing song's title (the controller's metadata has no host behind it: the service answers). */
    private String playing() {
        // Requires the session to report STATE_PLAYING before the title counts, so a song that is
        // loaded but paused fails here.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        return service().getTrackName();
    }

    @Test
    public void rootListsTheCategoriesAndAnAlbumItsSongs() {
        // Compares lists rather than sets, so the root must return exactly these five category ids
        // in this order.
        assertEquals(Arrays.asList("__BY_SONG__", "__BY_ALBUM__", "__BY_GENRE__", "__BY_PLAYLIST__", "__BY_FOLDER__"),
                Arrays.asList(children("__ROOT__").stream().map(MediaItem::getMediaId).toArray()));
        List<MediaItem> albums = children("__BY_ALBUM__");
        assertEquals(new TreeSet<>(Arrays.asList("First", "Second")), titles(albums));
        // An album's media id is itself a parent id; browsing it lists that album's songs.
        assertEquals(new TreeSet<>(Arrays.asList("Alpha", "Beta")), titles(children(named(albums, "First").getMediaId())));
    }

    @Test
    public void playFromMediaIdPlaysTheSongWithItsAlbumAsQueue() {
        // Browses root, then albums, then First, and takes the song ids from that last list.
        List<MediaItem> songs = children(named(children("__BY_ALBUM__"), "First").getMediaId());
        controller.getTransportControls().playFromMediaId(named(songs, "Beta").getMediaId(), null);
        Host.pump();
        assertEquals("Beta", playing());
        // Playing one song from an album queues the whole album, so the queue holds both Alpha and
        // Beta and playListLen is 2.
        assertEquals(new TreeSet<>(Arrays.asList("Alpha", "Beta")), titles(service().queue));
        assertEquals(2, service().playListLen);
    }

    @Test
    public void playFromSearchPlaysAMatchAndSearchListsIt() {
        // Browses the root first, as a client does before sending commands; the result is
        // discarded.
        children("__ROOT__");
        // The lowercase query "gamma" still finds the song titled Gamma.
        controller.getTransportControls().playFromSearch("gamma", null);
        Host.pump();
        assertEquals("Gamma", playing());
        List<MediaItem> found = new ArrayList<>();
        // "Ann" matches no title, yet Alpha and Beta come back, so search also matches the artist.
        browser.search("Ann", null, new MediaBrowserCompat.SearchCallback() {
            @Override
            public void onSearchResult(String query, Bundle extras, List<MediaItem> items) {
                found.addAll(items);
            }
        });
        Host.pump();
        assertEquals(new TreeSet<>(Arrays.asList("Alpha", "Beta")), titles(found));
    }

    @Test
    public void transportControlsSkipSeekPauseAndClose() {
        List<MediaItem> songs = children(named(children("__BY_ALBUM__"), "First").getMediaId());
        controller.getTransportControls().playFromMediaId(named(songs, "Alpha").getMediaId(), null);
        // No pump between these two commands; the session handles them in order, so the skip goes
        // from Alpha to Beta.
        controller.getTransportControls().skipToNext();
        Host.pump();
        assertEquals("Beta", playing());
        controller.getTransportControls().seekTo(2000);
        Host.pump();
        // A 60 ms allowance absorbs the clock that runs on while the pump takes place.
        assertEquals(2000, service().getPosition(), 60);
        controller.getTransportControls().pause();
        Host.pump();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
        controller.getTransportControls().play();
        // Sent right after play, without a pump. Once both are handled, the state must be paused
        // and no notification may remain.
        controller.getTransportControls().sendCustomAction(MediaPlaybackService.NOTIFICATION_CLOSE, null);
        Host.pump();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
        assertEquals(0, shadowOf(Host.app().getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void skipToQueueItemWhilePausedPlaysThatSong() {
        List<MediaItem> songs = children(named(children("__BY_ALBUM__"), "First").getMediaId());
        controller.getTransportControls().playFromMediaId(named(songs, "Alpha").getMediaId(), null);
        controller.getTransportControls().pause();
        Host.pump();
        // skipToQueueItem takes the item's queue id, not its index, so the loop finds Beta's
        // QueueItem by title.
        for (MediaSessionCompat.QueueItem item : service().queue) {
            if ("Beta".contentEquals(item.getDescription().getTitle())) {
                controller.getTransportControls().skipToQueueItem(item.getQueueId());
            }
        }
        Host.pump();
        // playing() asserts STATE_PLAYING, so skipping to a queue item while paused must also
        // resume playback.
        assertEquals("Beta", playing());
    }

    @Test
    public void playWithNothingQueuedPlaysOneArtist() {
        children("__ROOT__");
        controller.getTransportControls().play();
        Host.pump();
        String title = playing();
        // With nothing queued, play picks one artist and queues all of their songs. If it picks
        // Gamma's artist, the queue holds 1 song; if it picks Ann's, it holds Alpha and Beta, so
        // 2.
        assertEquals(title.equals("Gamma") ? 1 : 2, service().playListLen);
    }
}
