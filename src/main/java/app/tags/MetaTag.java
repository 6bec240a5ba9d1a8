package app.tags;

/**
 * The tag values the editor saves into one audio file (AppUtils.writeTagsToFile): a null text,
 * a null artwork file, a year outside 1000..9999 or a track below 1 leaves that field as it is.
 */
public final class MetaTag {
    public final Object title;
    public final Object artist;
    public final Object album;
    public final Object artwork;
    public final Object path;
    /**
     * A year of 0 or a track of 0 keeps the file's existing value for that field.
     */
    public final int year;
    public final int track;

    public MetaTag(Object title, Object artist, Object album, Object artwork, Object path, int year, int track) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.artwork = artwork;
        this.path = path;
        this.year = year;
        this.track = track;
    }
}
