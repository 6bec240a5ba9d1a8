/*
 * Translates media-session commands into calls on MediaPlaybackService, reading and rewriting its
 * queue, queueIndex, playPos and mediaSession fields directly. Play-from-id and play-from-search
 * build a new session queue from the media library, locate the starting item, set queueIndex and
 * then call playQueue. playQueue turns the queue items into song ids and hands them to the
 * service, unless the service is already playing that same list at that index. Skip commands
 * adjust queueIndex before asking the service to move; pause, seek and stop forward straight to
 * the service.
 */
package app.playback.binder;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.media2.InitState;
import app.media2.MediaLibrary;
import app.media2.QueueUtils;
import app.util.MediaIdUtils;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import mp3.music.download.player.music.search.aut.utils.Song;

public final class MediaSessionCallback extends MediaSessionCompat.Callback {
    public final MediaPlaybackService playbackService;

    public MediaSessionCallback(MediaPlaybackService mediaPlaybackService) {
        playbackService = mediaPlaybackService;
    }

    public final void playQueue(boolean shuffle) {
        MediaPlaybackService service = this.playbackService;
        List<MediaSessionCompat.QueueItem> queue = service.queue;
        long[] songs = new long[queue.size()];
        int i = 0;
        for (MediaSessionCompat.QueueItem item : queue) {
            String mediaId = item.getDescription().getMediaId();
            // the music id follows the separator character (code 30)
            int separator = mediaId.indexOf(30);
            // For a media id ending in the separator and then 42, musicId is "42"; an id without
            // the separator gives null here.
            String musicId = separator >= 0 ? mediaId.substring(separator + 1) : null;
            // parseLong throws on a null or non-numeric musicId, so every queue item needs a
            // numeric song id.
            long id = Long.parseLong(musicId);
            songs[i++] = id;
        }

        if (songs.length > 0) {
            // the current song, if any
            long currentId = service.getAudioId();
            int currentIndex;
            synchronized (service) {
                currentIndex = service.playPos;
            }

            // This requires queueIndex to be set, the service to sit at that index, the current
            // audio id to equal the song there and the whole id list to equal the service's queue.
            // When all hold, only the state is refreshed, so a repeated request does not reload
            // the track.
            if (service.queueIndex != -1 && currentIndex == service.queueIndex && currentId == songs[service.queueIndex]
                    && Arrays.equals(songs, MediaPlaybackService.getQueue(service))) {
                // the queue hasn't changed
                service.updateState();
                return;
            }

            // With shuffle, setShuffleMode(1) runs first and the tracks are set with start index
            // -1; otherwise they are set to start at queueIndex.
            if (shuffle) {
                service.setShuffleMode(1);
                MediaPlaybackService.setQueueTracks(service, songs, -1);
            } else {
                MediaPlaybackService.setQueueTracks(service, songs, service.queueIndex);
            }
            service.updateState();
        }
    }

    @Override
    public final void onCustomAction(String action, Bundle extras) {
        super.onCustomAction(action, extras);

        MediaPlaybackService service = this.playbackService;
        // Only the favorite and close-from-notification actions do anything; the favorite one runs
        // a FavoriteToggleTask against the service, and any other action is ignored.
        switch (action) {
            case "com.android.music.musicservicecommand.fav":
                new FavoriteToggleTask(service, 1).execute(null);
                break;
            case "mp3player.mp3cutter.ringtonemaker.closefromnotification":
                service.closeFromNotification();
                break;
        }
    }

    @Override
    public final void onPause() {
        playbackService.pause();

        playbackService.updateNotification(false);
    }

    @Override
    public final void onPlay() {
        MediaPlaybackService service = this.playbackService;

        if (service.queue == null || service.queue.isEmpty()) {
            // no queue yet: build one from the whole library
            service.queue = QueueUtils.getArtistQueue(service.library);
            service.mediaSession.setQueue(service.queue);
            service.mediaSession.setQueueTitle(service.getString(R.string.shuffleall));
            // Playback then starts from index 0; unlike the other play paths this does not go
            // through playQueue, only updateState.
            service.queueIndex = 0;
        }

        service.updateState();
    }

    @Override
    public final void onPlayFromMediaId(String mediaId, Bundle extras) {
        int queueIndex = -1;
        int position = 0;
        // The __SHUFFLE_ALL__ marker may sit anywhere in the id and only turns shuffle on.
        final boolean shuffle = mediaId.contains("__SHUFFLE_ALL__");
        if (shuffle) {
            // strip the shuffle marker before resolving the id
            mediaId = mediaId.replace("__SHUFFLE_ALL__", "");
        }

        MediaPlaybackService service = this.playbackService;
        MediaLibrary library = service.library;
        List<MediaSessionCompat.QueueItem> queue = null;
        String[] ids = MediaIdUtils.splitFields(mediaId);
        // Only an id that splits into exactly two fields, a category and a value, builds a queue.
        // For example, __BY_ALBUM__ with an album value loads that album's tracks, while
        // __BY_SONG__ ignores the value and takes every track. Any other shape or unknown category
        // leaves queue null.
        if (ids.length == 2) {
            Iterable<MediaMetadataCompat> songs;
            switch (ids[0]) {
                case "__BY_SONG__":
                    songs = library.getTracks();
                    break;
                case "__BY_ALBUM__":
                    songs = library.getTracksByAlbum(ids[1]);
                    break;
                case "__BY_GENRE__":
                    songs = library.getTracksByGenre(ids[1]);
                    break;
                case "__BY_PLAYLIST__":
                    songs = library.getPlaylistTracks(ids[1]);
                    break;
                case "__BY_FOLDER__":
                    songs = library.getTracksBySourcePrefix(ids[1]);
                    break;
                default:
                    songs = null;
                    break;
            }
            if (songs != null) {
                queue = QueueUtils.toQueueItems(songs, ids[0], ids[1]);
            }
        }

        // The service queue is replaced even when null, so an unrecognised id empties the session
        // queue.
        service.queue = queue;
        service.mediaSession.setQueue(queue);

        String[] ids2 = MediaIdUtils.splitFields(mediaId);
        if (ids2 != null && ids2.length == 2) {
            String queueName = ids2[1];
        }
        service.mediaSession.setQueueTitle(service.getString(R.string.queue));

        // find the position of the requested item in the new queue
        if (service.queue == null || service.queue.isEmpty()) return;
        // An empty or null queue returned above before queueIndex was touched, so it keeps its
        // earlier value. Here the full, marker-stripped id is matched against each item's media
        // id.
        for (MediaSessionCompat.QueueItem queueItem : service.queue) {
            if (mediaId.equals(queueItem.getDescription().getMediaId())) {
                queueIndex = position;
                break;
            }
            position++;
        }
        service.queueIndex = queueIndex;
        // No match leaves queueIndex at -1 and nothing is played.
        if (queueIndex < 0) return;
        playQueue(shuffle);
    }

    @Override
    public final void onPlayFromSearch(String query, Bundle extras) {
        MediaPlaybackService service = this.playbackService;
        if (service.mediaSession == null) {
            return;
        }
        // An empty or null query queues the same list that onPlay builds.
        if (TextUtils.isEmpty(query)) {
            service.queue = QueueUtils.getArtistQueue(service.library);
        } else {
            MediaLibrary library = service.library;
            List<MediaMetadataCompat> results;
            // Before the library is INITIALIZED every search matches nothing, giving an empty
            // queue and no playback.
            if (library.state != InitState.INITIALIZED) {
                results = Collections.emptyList();
            } else {
                ArrayList<MediaMetadataCompat> matches = new ArrayList<>();
                // Matching is a case-insensitive substring test: a song is kept if its title,
                // artist, album or genre contains the query, for example "beat" matches the title
                // "Beatbox".
                String lowerQuery = query.toLowerCase();
                for (Song song : (Collection<Song>) library.songsById.values()) {
                    MediaMetadataCompat metadata = song.metadata;
                    // A metadata string that is missing simply does not match.
                    if (!containsQuery(metadata.getString("android.media.metadata.TITLE"), lowerQuery)
                            && !containsQuery(metadata.getString("android.media.metadata.ARTIST"), lowerQuery)
                            && !containsQuery(metadata.getString("android.media.metadata.ALBUM"), lowerQuery)
                            && !containsQuery(metadata.getString("android.media.metadata.GENRE"), lowerQuery)) {
                        continue;
                    }
                    metadata.getString("android.media.metadata.TITLE");
                    matches.add(song.metadata);
                }
                results = matches;
            }
            service.queue = QueueUtils.toQueueItems(results, "__BY_SEARCH__", query);
        }
        service.queue.size();
        service.mediaSession.setQueue(service.queue);
        // Playback starts at the first result, without shuffle.
        if (service.queue != null && !service.queue.isEmpty()) {
            service.queueIndex = 0;
            playQueue(false);
        }
    }

    @Override
    public final void onSeekTo(long pos) {
        playbackService.seek(pos);
    }

    @Override
    public final void onSkipToNext() {
        MediaPlaybackService service = this.playbackService;
        // queueIndex wraps to 0 after the last item; with 5 items, index 4 becomes 5 and then 0.
        // With a null queue it just increments. gotoNext then moves playback.
        service.queueIndex++;
        if (service.queue != null && service.queueIndex >= service.queue.size()) {
            service.queueIndex = 0;
        }
        service.gotoNext(true, true);
    }

    @Override
    public final void onSkipToPrevious() {
        MediaPlaybackService service = this.playbackService;
        // Going back stops at 0 instead of wrapping; prev does the actual move.
        service.queueIndex--;
        if (service.queue != null && service.queueIndex < 0) {
            service.queueIndex = 0;
        }
        service.prev(true);
    }

    @Override
    public final void onSkipToQueueItem(long listId) {
        MediaPlaybackService service = this.playbackService;
        if (service.queue == null || service.queue.isEmpty()) {
            return;
        }
        // find the position of the item with this queue id
        int index = -1;
        int position = 0;
        for (MediaSessionCompat.QueueItem qi : service.queue) {
            if (listId == qi.getQueueId()) {
                index = position;
                break;
            }
            position += 1;
        }
        // When no item has this queue id, index stays -1, and that value goes into both queueIndex
        // and playPos.
        service.queueIndex = index;

        // playPos is set first, then openCurrent, updateState and the metachanged notification run
        // in that order.
        service.playPos = service.queueIndex;
        service.openCurrent();
        service.updateState();
        service.notifyChange("com.android.music.metachanged_aby");
    }

    @Override
    public final void onStop() {
        playbackService.stopPlayback(true, true);
    }

    private static boolean containsQuery(String value, String lowerQuery) {
        return value != null && value.toLowerCase().contains(lowerQuery);
    }
}
