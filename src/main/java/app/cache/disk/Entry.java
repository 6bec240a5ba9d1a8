/*
 * Records one cache key: a length per value index, a readable flag, the current editor, and the
 * clean and dirty file names for each index.
 */
package app.cache.disk;

import app.image.loader.ImageLoader;

import java.io.File;

public final class Entry {
  public final DiskCache cache;
  public final String key;

  /**
   * Lengths of this entry's files.
   */
  public final long[] lengths;

  public boolean readable;

  public ImageLoader currentEditor;

  public Entry(DiskCache cache, String key) {
    this.cache = cache;
    this.key = key;
    lengths = new long[cache.valueCount];
  }

  public final String getLengths() {
    StringBuilder result = new StringBuilder();
    for (long size : lengths) {
      // For example, lengths {12, 0} yields " 12 0", each value led by a space.
      result.append(' ').append(size);
    }
    return result.toString();
  }

  public final File getCleanFile(int i) {
    return new File(cache.directory, (key + ".") + i);
  }

  public final File getDirtyFile(int i) {
    // Key "abc" with index 1 gives "abc.1.tmp" in the cache directory; the clean name is the same
    // without ".tmp".
    return new File(cache.directory, (key + ".") + i + ".tmp");
  }
}
