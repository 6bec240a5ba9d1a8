/*
 * Reads, writes and deletes album artwork for a given album id. isArtAvail probes the media
 * store's album-art content URI. saveNewArtwork and deleteArtwork work on the file path from
 * AlbumArtPathResolver and do nothing when that path is null. Decoding takes two passes: it reads
 * only the bounds, picks a power-of-two sample size, then decodes the reduced bitmap.
 */
package mp3.music.download.player.music.search.extras;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ArtworkUtils {
    private final static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private final static BitmapFactory.Options decodeOptionsAlt = new BitmapFactory.Options();

    private final static Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    static {
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inDither = false;

        decodeOptionsAlt.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptionsAlt.inDither = false;
    }

    /**
     * Returns the largest power of two that still leaves both halved dimensions above the
     * requested size, so the decoded image stays at least as large as requested. For example,
     * 1000x800 with 100x100 gives halves of 500 and 400. Divided by 1 and then 2, both stay above
     * 100, so the size doubles to 4. At 4 the height gives 100, which is not above 100, so the
     * loop stops and the decode comes out 250x200. An image already within the requested size
     * returns 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns true only when a file exists at the resolved path and deleting it succeeds. A null
     * path or a missing file gives false.
     */
    public static boolean deleteArtwork(Context context, long albumId) {

        final String albumArtFilePath = AlbumArtPathResolver.getAlbumArtPath(context, albumId);
        if (albumArtFilePath != null) {
            final File albumArtFile = new File(albumArtFilePath);
            if (albumArtFile.exists())
                return albumArtFile.delete();
        }
        return false;
    }


    /**
     * Decides by actually decoding the art at a tiny sample size aimed at 10x10, so art that
     * exists but cannot be decoded also counts as unavailable.
     */
    public static Boolean isArtAvail(Context context, long album_id) {
        Bitmap bitmap = null;
        Uri newUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), album_id);
        ContentResolver res = context.getContentResolver();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ParcelFileDescriptor fd;
        try {
            fd = res.openFileDescriptor(newUri, "r");
            if (fd != null) {
                FileDescriptor data = fd.getFileDescriptor();
                // This bounds-only pass fills outWidth and outHeight without allocating pixels,
                // which calculateSampleSize needs.
                BitmapFactory.decodeFileDescriptor(data, null, options);
                options.inSampleSize = calculateSampleSize(options, 10, 10);

                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFileDescriptor(data, null, options);
                fd.close();
            }
        } catch (Exception e) {
        }
        if (bitmap == null) {

            return false;
        } else
            return true;
    }


    /**
     * Writes the bitmap as PNG over any existing file at the album's art path. The quality value
     * 100 has no effect for this lossless format.
     */
    public static void saveNewArtwork(Context context, Bitmap newAlbumArtBitmap, long mAlbumId) {
        final String albumArtFilePath = AlbumArtPathResolver.getAlbumArtPath(context, mAlbumId);
        if (albumArtFilePath != null) {

            final File albumArtFile = new File(albumArtFilePath);

            OutputStream fOut = null;
            try {

                if (!albumArtFile.exists()) {
                    albumArtFile.createNewFile();
                }
                fOut = new FileOutputStream(albumArtFile);
                newAlbumArtBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the image file scaled so it stays at least 100x100 where the source allows. It then
     * saves the result as PNG at the album's art path, the same way as the Bitmap overload.
     */
    public static void saveNewArtwork(Context context, String filePath, long mAlbumId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // read the image size first so the sample size can be computed
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateSampleSize(options, 100, 100);
        options.inJustDecodeBounds = false;

        // Null if the file cannot be decoded, in which case nothing is saved.
        Bitmap newAlbumArtBitmap = BitmapFactory.decodeFile(filePath, options);
        if (newAlbumArtBitmap == null) return;
        new StringBuilder().append(newAlbumArtBitmap.getWidth()).append(" save ,").append(newAlbumArtBitmap.getHeight());
        final String albumArtFilePath = AlbumArtPathResolver.getAlbumArtPath(context, mAlbumId);
        if (albumArtFilePath != null) {

            final File albumArtFile = new File(albumArtFilePath);

            OutputStream fOut = null;
            try {

                if (!albumArtFile.exists()) {
                    albumArtFile.createNewFile();
                }
                fOut = new FileOutputStream(albumArtFile);
                newAlbumArtBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
