package entity;

/**
 * A row of t_mu_plst_det: one song of a playlist. id is the row id; songId is the MediaStore id.
 */
public class SongEntity {
    public long id;
    public long playlistId;
    public long songId;
    public long duration;
    public long albumId;
    public String artist;
    public String path;
    public String title;
    public int sortOrder;

    /**
     * The parameter order is not the field order: albumId comes before duration, and title before
     * artist; id stays 0.
     */
    public SongEntity(long playlistId, long songId, long albumId, long duration, String title, String artist, String path, int sortOrder) {
        this.playlistId = playlistId;
        this.songId = songId;
        this.albumId = albumId;
        this.duration = duration;
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.sortOrder = sortOrder;
    }
}
