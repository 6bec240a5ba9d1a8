/*
 * Runs one cache cleanup pass while holding the cache's monitor: it trims to size, trims entries,
 * then rebuilds the journal if one is required.
 */
package app.cache.disk;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class CacheTrimCallable implements Callable<Object> {
  public final DiskCache cache;

  public CacheTrimCallable(DiskCache cache) {
    this.cache = cache;
  }

  @Override public final Object call() throws IOException {
    DiskCache c = cache;
    synchronized (c) {
      // A null journal writer makes the whole pass do nothing.
      if (c.journalWriter != null) {
        c.trimToSize();
        c.trimEntries();
        if (c.journalRebuildRequired()) {
          c.rebuildJournal();
          c.redundantOpCount = 0;
        }
      }
    }
    return null;
  }
}
