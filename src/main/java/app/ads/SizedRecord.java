package app.ads;

public class SizedRecord {
    public final long artistId;
    public final String artist;
    public final int albumCount;
    public final int songCount;

    /**
     * Constructor takes the album and song counts first, unlike the field order.
     */
    public SizedRecord(int albumCount, int songCount, String artist, long artistId) {
        this.artistId = artistId;
        this.artist = artist;
        this.songCount = songCount;
        this.albumCount = albumCount;
    }
}
