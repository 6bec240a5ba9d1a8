/*
 * Answers a media browser search by scanning every library track for query as a case-sensitive
 * substring of its title, artist or album. Each match becomes a playable MediaItem titled by the
 * track, subtitled by the artist and carrying its duration in extras. doInBackground fills results
 * and sets hasResults; onPostExecute then sends them through result.
 */
package app.playback.binder;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;

import app.util.MediaIdUtils;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import asynctask.BaseAsyncTask;

public final class QueryMediaTask extends BaseAsyncTask {

    public ArrayList results;
    public final MediaPlaybackService service;
    public final String query;
    public final MediaBrowserServiceCompat.Result result;
    /**
     * Set when the library has at least one track, whether or not any matched.
     */
    public boolean hasResults = false;

    public QueryMediaTask(MediaPlaybackService service, String query, Bundle extras, MediaBrowserServiceCompat.Result result) {
        super();
        this.service = service;
        this.query = query;
        this.result = result;
    }

    @Override
    public final Object doInBackground(Object[] voids) {
        results = new ArrayList<>();
        int i = 0;
        for (MediaMetadataCompat song : service.library.getTracks()) {
            try {
                Bundle b = new Bundle();
                b.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
                String title = song.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
                String artist = song.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
                String album = song.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
                String q = query;
                // Case matters: query "love" matches the title "Lovers love" but not "Love Song".
                if (title != null && title.contains(q)
                        || artist != null && artist.contains(q)
                        || album != null && album.contains(q)) {
                    results.add(new MediaBrowserCompat.MediaItem(
                            new MediaDescriptionCompat.Builder()
                                    .setMediaId(MediaIdUtils.encodeKeyParts(song.getDescription().getMediaId(), "__BY_SONG__", "all"))
                                    .setTitle(title)
                                    .setSubtitle(artist)
                                    .setExtras(b)
                                    .build(),
                            MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                }
            } catch (Exception e) {
                // A failing track is printed and skipped; the scan goes on and the track still
                // counts in i.
                e.printStackTrace();
            }
            i++;
        }
        if (i > 0) hasResults = true;
        return null;
    }

    @Override
    public final void onPostExecute(Object unused) {
        // Example: three tracks with no match send an empty list; an empty library sends null.
        if (hasResults) {
            result.sendResult(results);
        } else {
            result.sendResult(null);
        }
    }
}
