package app.ads;

/**
 * Immutable album search result: album id, title and artist, all set once.
 */
public class CacheRecord {
    public final long albumId;
    public final String title;
    public final String artist;

    public CacheRecord(long albumId, String title, String artist) {
        this.albumId = albumId;
        this.title = title;
        this.artist = artist;
    }
}
