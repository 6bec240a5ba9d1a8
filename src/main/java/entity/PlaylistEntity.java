package entity;

/**
 * A row of t_mu_plst: one playlist. itemCount is not stored by the app; the list query fills it
 * with the number of songs.
 */
public class PlaylistEntity {
    /**
     * The constructor sets neither id nor itemCount; both stay 0 until set.
     */
    public long id;
    public String playlistName;
    public int sortOrder;
    public int itemCount;

    public PlaylistEntity(String playlistName, int sortOrder) {
        this.playlistName = playlistName;
        this.sortOrder = sortOrder;
    }
}
