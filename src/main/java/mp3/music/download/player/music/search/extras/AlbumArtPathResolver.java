package mp3.music.download.player.music.search.extras;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * The file of an album's art as the media store records it (the album's album_art column), or null.
 */
public class AlbumArtPathResolver {
    public static String getAlbumArtPath(Context context, long albumId) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + "=?",
                new String[]{String.valueOf(albumId)}, null)) {
            // A null cursor is allowed here, because try-with-resources skips close on null. An
            // unknown album id gives no row, so the method returns null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
