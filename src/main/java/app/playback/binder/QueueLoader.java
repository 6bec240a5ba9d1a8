/*
 * Rebuilds the media session's play queue once a playlist has loaded. When playlistLoaded is true
 * it hands the pending browse result to the service's onLoadChildren, then reads rows through a
 * QueueCursor and turns each into a QueueItem for the session; when false it answers the result
 * with null.
 */
package app.playback.binder;

import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;

import cursor.QueueCursor;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import app.playback.service.PlaybackService;

public final class QueueLoader {

    public final MediaPlaybackService service;
    public final String mediaId;
    public final MediaBrowserServiceCompat.Result result;

    public QueueLoader(MediaPlaybackService service, String mediaId, MediaBrowserServiceCompat.Result result) {
        this.service = service;
        this.mediaId = mediaId;
        this.result = result;
    }

    public final void loadQueue(boolean playlistLoaded) {
        String.valueOf(playlistLoaded);
        // Each branch hands result on exactly once, to onLoadChildren or to sendResult.
        MediaBrowserServiceCompat.Result res = result;
        if (playlistLoaded) {
            MediaPlaybackService s = service;
            s.onLoadChildren(mediaId, res);
            PlaybackService iface = MediaPlaybackStub.asInterface(s.serviceBinder);
            String[] proj = {BaseColumns._ID, "title", "artist", "album_id", "duration"};
            QueueCursor cursor = new QueueCursor(s, iface, proj);
            ArrayList<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
            // One builder is reused for every row; each field is set again per row, so no value
            // carries over from the previous track.
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
            // Indexes are looked up once, before the loop, from the projection above.
            int idIdx = cursor.getColumnIndex(BaseColumns._ID);
            int titleIdx = cursor.getColumnIndex("title");
            int artistIdx = cursor.getColumnIndex("artist");
            int albumIdIdx = cursor.getColumnIndex("album_id");
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(idIdx);
                    String title = cursor.getString(titleIdx);
                    String artist = cursor.getString(artistIdx);
                    long albumId = cursor.getLong(albumIdIdx);
                    MediaDescriptionCompat desc = builder.setMediaId(String.valueOf(id))
                            .setTitle(title)
                            .setSubtitle(artist)
                            .setIconUri(Uri.parse("content://media/external/audio/albumart/" + albumId))
                            .setDescription(s.getString(R.string.songs))
                            .build();
                    // The audio id doubles as the queue item id, so each entry keeps its track's
                    // id.
                    queue.add(new MediaSessionCompat.QueueItem(desc, id));
                } while (cursor.moveToNext());
            }
            // Closed before the queue is published; an empty cursor leaves an empty list here.
            cursor.close();
            s.queue = queue;
            // An empty queue still replaces the queue but is not pushed to the session, so the
            // session keeps its previous queue.
            if (s.mediaSession != null && !queue.isEmpty()) {
                s.mediaSession.setQueue(s.queue);
                s.mediaSession.setQueueTitle(s.getString(R.string.queue));
            }
        } else {
            res.sendResult(null);
        }
    }
}
