package app.ads;

/**
 * A song found by the search: MediaStore id, album id, title, artist and album.
 */
public class SongEntry {
    public final long id;
    public final long albumId;
    public final String title;
    public final String artist;
    public final String album;

    public SongEntry(long id, long albumId, String title, String artist, String album) {
        // Every field is stored as given and is final.
        this.id = id;
        this.albumId = albumId;
        this.title = title;
        this.artist = artist;
        this.album = album;
    }
}
