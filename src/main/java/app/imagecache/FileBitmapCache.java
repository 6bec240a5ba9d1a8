/*
 * Maps cache keys to files under a cache directory, falling back to a second directory when the
 * first one cannot be created. clear deletes the files of the primary directory. The shared
 * compressFormat fixes bitmap encoding to WEBP.
 */
package app.imagecache;

import android.graphics.Bitmap;

import app.naming.BufferBuilder;

import app.cache.ImageFileCache;

import java.io.File;

public final class FileBitmapCache implements ImageFileCache {

    public static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.WEBP;
    public final BufferBuilder fileNameGenerator;
    public final File cacheDir;
    public final File fallbackCacheDir;

    public FileBitmapCache(File cacheDir, File fallbackCacheDir, BufferBuilder fileNameGenerator) {
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator argument must be not null");
        }
        this.cacheDir = cacheDir;
        this.fallbackCacheDir = fallbackCacheDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    @Override
    public final void clear() {
        // listFiles returns null when the directory is missing or unreadable, which makes clear a
        // no-op; only the primary directory is touched, and File.delete does not remove
        // subdirectories that still have content.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }

    @Override
    public final File get(String key) {
        // the file name is the key's hash code
        String fileName = String.valueOf(key.hashCode());

        // Keys with equal hash codes share one file; for example, "Aa" and "BB" both hash to 2112.
        File dir = cacheDir;
        // If neither directory can be created, the primary one is still used, so the returned file
        // may sit in a directory that does not exist.
        if (!dir.exists() && !dir.mkdirs()) {
            if (fallbackCacheDir.exists() || fallbackCacheDir.mkdirs()) {
                dir = fallbackCacheDir;
            }
        }
        return new File(dir, fileName);
    }
}
