/*
 * Turns library tracks into MediaSession queue items. toQueueItems copies each track's
 * description, encodes a media id from the track's own id plus category strings, and numbers the
 * items from 0. getArtistQueue picks the library's first artist and queues that artist's tracks
 * the same way.
 */
package app.media2;

import app.util.MediaIdUtils;

import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class QueueUtils {

  /**
   * Queue ids follow iteration order: 0, 1, 2 and so on. The duration is written into the extras
   * bundle, which is created when the description has none, and the artist becomes the subtitle.
   */
  public static ArrayList<MediaSessionCompat.QueueItem> toQueueItems(Iterable<MediaMetadataCompat> tracks, String... categories) {
    ArrayList<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
    int index = 0;

    for(Iterator<MediaMetadataCompat> iterator = tracks.iterator(); iterator.hasNext(); ++index) {
      MediaMetadataCompat track = iterator.next();
      MediaDescriptionCompat description = track.getDescription();
      String mediaId = MediaIdUtils.encodeKeyParts(description.getMediaId(), categories);
      long duration = track.getLong("android.media.metadata.DURATION");
      MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
      Bundle extras = description.getExtras();
      if (extras == null) {
        extras = new Bundle();
      }

      MediaDescriptionCompat.Builder itemBuilder = builder.setExtras(extras);
      extras.putLong("android.media.metadata.DURATION", duration);
      itemBuilder = itemBuilder.setMediaId(mediaId).setTitle(description.getTitle()).setSubtitle(track.getString("android.media.metadata.ARTIST")).setIconBitmap(description.getIconBitmap()).setIconUri(description.getIconUri()).setMediaUri(description.getMediaUri()).setDescription(description.getDescription());
      MediaSessionCompat.QueueItem item = new MediaSessionCompat.QueueItem(itemBuilder.build(), (long)index);
      queue.add(item);
    }

    return queue;
  }

  // Builds the queue for the first known artist
  public static List<MediaSessionCompat.QueueItem> getArtistQueue(MediaLibrary library) {
    Collection artists;
    // An unloaded library, or one with no artists, gives an empty queue. The first key comes from
    // ConcurrentHashMap iteration, which does not follow insertion order.
    if (library.state == InitState.INITIALIZED) {
      artists = library.artistAlbums.keySet();
    } else {
      artists = Collections.emptyList();
    }

    Iterator iterator = artists.iterator();
    if (!iterator.hasNext()) {
      return Collections.emptyList();
    } else {
      String[] categories = new String[2];
      categories[0] = "__BY_ARTIST__";
      // The queue holds the tracks whose artist is that first artist.
      categories[1] = (String)iterator.next();
      ArrayList<MediaMetadataCompat> tracks = new ArrayList<>();
      for (MediaMetadataCompat track : library.getTracks()) {
        // Matches the exact artist string. Tracks without an artist carry UNKNOWN both here and in
        // artistAlbums, so that key still finds them.
        if (categories[1].equals(track.getString("android.media.metadata.ARTIST"))) {
          tracks.add(track);
        }
      }
      return toQueueItems(tracks, categories);
    }
  }
}
