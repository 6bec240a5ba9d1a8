/*
 * In-memory music library built from MediaStore rows. Each track becomes a MediaMetadataCompat and
 * is indexed by id, album, genre, artist and album, and playlist. MediaBackgroundTask fills it
 * through createMediaMetadata, indexByArtistAlbum, loadPlaylists and loadFolders while holding the
 * library's lock, then sets state. The lookup getters that check state return stored lists only
 * once it is INITIALIZED and an empty list otherwise, so callers get nothing until the load
 * completes.
 */
package app.media2;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;

import entity.PlaylistEntity;
import entity.SongEntity;
import app.media.MediaStoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import mp3.music.download.player.music.search.aut.utils.Song;
import mp3.music.download.player.music.search.db.AppDatabase;

public final class MediaLibrary {

  public final MediaPlaybackService context;
  /**
   * volatile, so a state set by the loading thread is seen by readers on other threads.
   */
  public volatile InitState state = InitState.NON_INITIALIZED;
  /**
   * Maps each artist to its albums, and each album to one summary metadata holding the track count
   * and album art, kept by indexByArtistAlbum.
   */
  public final ConcurrentHashMap<String, Map<String, MediaMetadataCompat>> artistAlbums;
  public final ArrayList<String> folders;
  public final ConcurrentHashMap<String, List<MediaMetadataCompat>> albumIndex;
  /**
   * Playlist name to its track list; a later playlist with the same name replaces an earlier one.
   */
  public final ConcurrentHashMap<String, Iterable<MediaMetadataCompat>> playlists;
  public final ConcurrentHashMap<String, List<MediaMetadataCompat>> genreIndex;
  /**
   * songsById and songsByIdText hold the same Song objects, keyed by the numeric id and by its
   * decimal text.
   */
  public final ConcurrentHashMap<Long, Song> songsById;
  /**
   * Every kept track, in cursor order.
   */
  public final ArrayList<MediaMetadataCompat> allTracks;
  public final ConcurrentHashMap<String, Song> songsByIdText;

  public MediaLibrary(MediaPlaybackService context) {
    this.context = context;
    this.artistAlbums = new ConcurrentHashMap<>();
    this.folders = new ArrayList();
    this.albumIndex = new ConcurrentHashMap<>();
    this.playlists = new ConcurrentHashMap<>();
    this.genreIndex = new ConcurrentHashMap<>();
    this.songsById = new ConcurrentHashMap<>();
    this.allTracks = new ArrayList();
    this.songsByIdText = new ConcurrentHashMap<>();
  }

  // Keeps one entry per artist and album, counting its tracks and holding the first album art found
  public final void indexByArtistAlbum(MediaMetadataCompat metadata) {
    String artist;
    String rawArtist = metadata.getString("android.media.metadata.ARTIST");
    if (rawArtist == null) {
      artist = "UNKNOWN";
    } else {
      artist = rawArtist;
    }

    String album = metadata.getString("android.media.metadata.ALBUM");
    if (album == null) {
      album = "UNKNOWN";
    }

    // The first track seen for an artist creates that artist's album map.
    if (this.artistAlbums.containsKey(artist) == false) {
      Map albums = new ConcurrentHashMap();
      this.artistAlbums.put(artist, albums);
    }

    Map artistEntry = (Map)this.artistAlbums.get(artist);
    Bitmap albumArt = metadata.getBitmap("android.media.metadata.ALBUM_ART");
    MediaMetadataCompat.Builder b;
    long trackCount;
    // Example: the first track of an album stores a count of 1 with its art. A second track stores
    // a count of 2, keeping the stored art, or taking the new track's art if none was stored yet.
    if (artistEntry.containsKey(album)) {
      MediaMetadataCompat existing = (MediaMetadataCompat)artistEntry.get(album);
      trackCount = existing.getLong("android.media.metadata.NUM_TRACKS");
      Bitmap existingArt = existing.getBitmap("android.media.metadata.ALBUM_ART");
      // Building from the existing entry keeps its album, artist and art, and only the count is
      // replaced.
      b = new MediaMetadataCompat.Builder(existing);
      if (existingArt != null) {
        albumArt = null;
      }
    } else {
      trackCount = 0L;
      b = new MediaMetadataCompat.Builder();
      b.putString("android.media.metadata.ALBUM", album).putString("android.media.metadata.ARTIST", artist);
    }

    if (albumArt != null) {
      b.putBitmap("android.media.metadata.ALBUM_ART", albumArt);
    }

    b.putLong("android.media.metadata.NUM_TRACKS", trackCount + 1L);
    MediaMetadataCompat updated = b.build();
    artistEntry.put(album, updated);
  }

  public final Iterable getPlaylistTracks(String name) {
    // Returns the stored list itself, not a copy; an unloaded library or an unknown name gives an
    // empty list.
    if (this.state == InitState.INITIALIZED && this.playlists.containsKey(name) != false) {
      Iterable tracks = (Iterable)this.playlists.get(name);
      return (Iterable)tracks;
    } else {
      return Collections.emptyList();
    }
  }

  public final ArrayList<MediaMetadataCompat> getTracks() {
    ArrayList<MediaMetadataCompat> tracks;
    // Locks on a boxed Integer rather than on this library, so it does not wait for a running
    // load; the stored list is returned whatever the state is.
    synchronized(Integer.valueOf(0)) {
      tracks = this.allTracks;
    }

    return tracks;
  }

  public final Iterable getTracksByAlbum(String album) {
    if (this.state == InitState.INITIALIZED) {
      // Same rule as the playlist lookup: the stored album list, or an empty one.
      boolean found = this.albumIndex.containsKey(album);
      if (found != false) {
        Iterable tracks = (Iterable)this.albumIndex.get(album);
        return (Iterable)tracks;
      }
    }

    return Collections.emptyList();
  }

  public final List getTracksBySourcePrefix(String prefix) {
    List result;
    if (this.state == InitState.INITIALIZED) {
      ArrayList matches = new ArrayList();
      Iterator iterator = this.allTracks.iterator();

      while (iterator.hasNext()) {
        MediaMetadataCompat track = (MediaMetadataCompat)iterator.next();
        // __SOURCE__ holds the file path set by createMediaMetadata, so a folder path used as
        // prefix selects the tracks under it: "/music/rock" matches "/music/rock/a.mp3". Every
        // track is scanned.
        String source = track.getString("__SOURCE__");
        if (source.startsWith(prefix)) {
          matches.add(track);
        }
      }

      result = matches;
    } else {
      result = Collections.emptyList();
    }

    return (List)result;
  }

  public final Iterable getTracksByGenre(String genre) {
    // Every track is indexed under the UNKNOWN genre, so only that key finds tracks.
    if (this.state == InitState.INITIALIZED && this.genreIndex.containsKey(genre) != false) {
      Iterable tracks = (Iterable)this.genreIndex.get(genre);
      return (Iterable)tracks;
    } else {
      return Collections.emptyList();
    }
  }

    /**
     * Returns null only when the playlist has no entries. Entries whose song id is not in
     * songsById are skipped, so a playlist made only of unknown songs gives an empty list. Order
     * follows the entries returned by the DAO, and the tracks must be indexed before this runs.
     */
    public final synchronized ArrayList<MediaMetadataCompat> getSongsForPlaylist(long playlistId) {
        List<SongEntity> entries = AppDatabase.getInstance(this.context).playlistDao().getDetailsByPlaylistIds(new long[]{playlistId});
        if (entries.isEmpty()) {
            return null;
        } else {
            ArrayList<Song> songs = new ArrayList<>();

            for (int i = 0; i < entries.size(); ++i) {
                long id = ((SongEntity) entries.get(i)).songId;
                if (this.songsById.containsKey(id) != false) {
                    songs.add(this.songsById.get(id));
                }
            }

            ArrayList<MediaMetadataCompat> mediaMetadataCompats = new ArrayList<>();

            for (Song song : songs) {
                mediaMetadataCompats.add(song.metadata);
            }
            return mediaMetadataCompats;
        }
    }

  // Drops the MediaStore entry when the file is gone
  public final synchronized MediaMetadataCompat createMediaMetadata(long id, String path, String title, String album, String artist, long duration) {
      // Returns null when the file is missing or anything throws, and the caller then skips the
      // row.
      try {
          // The URI is built before the existence check so that a missing file's MediaStore row
          // can be deleted.
          final Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
          File file = new File(path);
          if (!file.exists()) {
              this.context.getContentResolver().delete(uri, null, null);
              return null;
          } else {
              // A null title falls back to the file name, such as a.mp3; album and artist fall
              // back to UNKNOWN, and the genre is always UNKNOWN.
              if (title == null) {
                  title = file.getName();
              }

              MediaMetadataCompat metadata = new android.support.v4.media.MediaMetadataCompat.Builder()
                      .putString("android.media.metadata.MEDIA_ID", String.valueOf(id))
                      .putString("__SOURCE__", path).putString("android.media.metadata.TITLE", title != null ? title : "UNKNOWN")
                      .putString("android.media.metadata.ALBUM", album == null ? "UNKNOWN" : album)
                      .putString("android.media.metadata.ARTIST", artist == null ? "UNKNOWN" : artist)
                      .putString("android.media.metadata.GENRE", "UNKNOWN").putLong("android.media.metadata.DURATION", duration).build();
              return metadata;
          }
      } catch (Exception exception) {
          exception.printStackTrace();
          return null;
      } catch (Throwable throwable) {
          throwable.printStackTrace();
          return null;
    }
  }

  /**
   * Appends each folder path from MediaStoreUtils and keeps the existing entries; a null or empty
   * result adds nothing.
   */
  public final synchronized void loadFolders() {
      ArrayList folderPaths = MediaStoreUtils.getMediaFolders(this.context);
      if (folderPaths != null && !folderPaths.isEmpty()) {
          for (String path : (ArrayList<String>) folderPaths) {
              try {
                  folders.add(path);
              } catch (Exception exception) {
                  exception.printStackTrace();
              }
          }
      }
  }

  /**
   * Stores each playlist's tracks under its name and leaves out any playlist with no entries. Any
   * exception ends the loop, keeping the playlists stored before it.
   */
  public final synchronized void loadPlaylists() {
    try {
      List<PlaylistEntity> playlistEntities = AppDatabase.getInstance(this.context).playlistDao().getPlaylistsWithItemCount();

      for(int i = 0; i < playlistEntities.size(); ++i) {
        long playlistId = ((PlaylistEntity)playlistEntities.get(i)).id;
        String name = ((PlaylistEntity)playlistEntities.get(i)).playlistName;
        ArrayList tracks = this.getSongsForPlaylist(playlistId);
        if (tracks != null) {
          tracks.size();
          this.playlists.put(name, tracks);
        }
      }

    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

}
