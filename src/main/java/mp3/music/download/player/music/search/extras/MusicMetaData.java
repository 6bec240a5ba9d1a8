/*
 * Holds one song's artist, album and title values, album art file, track and year, plus its file
 * path and id. All fields are final and set once in the constructor.
 */
package mp3.music.download.player.music.search.extras;

import java.io.File;

public class MusicMetaData {
    public final String New_Artist_Name;
    public final String New_Album_Name;
    public final String New_Title;
    public final File Album_Art;
    public final String SongPath;
    public final long SongID;
    public final int track;
    public final int year;

    public MusicMetaData(String Artist_Name, String Album_Name, String Title, File Album_Art, String SongPath, long songID, int track, int year){
        New_Artist_Name = Artist_Name;
        New_Album_Name = Album_Name;
        New_Title = Title;
        this.Album_Art = Album_Art;
        this.SongPath = SongPath;
        this.SongID = songID;
        this.track = track;
        this.year = year;
    }
}
