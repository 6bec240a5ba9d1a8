/*
 * Holds parallel arrays of files and their input streams, and closes the streams in order as a
 * group.
 */
package app.cache.disk;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;

public final class Snapshot implements Closeable {
  public final File[] files;
  public final InputStream[] inputStreams;

  public Snapshot(File[] files, InputStream[] inputStreams) {
    this.files = files;
    this.inputStreams = inputStreams;
  }

  /**
   * Closes the input streams that make up this snapshot.
   */
  @Override public final void close() {
    InputStream[] streams = inputStreams;
    for (InputStream in : streams) {
      if (in != null) {
        try {
          in.close();
        } catch (RuntimeException e) {
          // A RuntimeException is rethrown at once and ends the loop; other exceptions from close
          // are ignored so the next stream is still closed.
          throw e;
        } catch (Exception ignored) {
        }
      }
    }
  }
}
