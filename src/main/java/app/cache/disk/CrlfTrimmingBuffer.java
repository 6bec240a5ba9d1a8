/*
 * Buffers bytes in memory and decodes them with the owner's charset, dropping a single trailing
 * carriage return.
 */
package app.cache.disk;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public final class CrlfTrimmingBuffer extends ByteArrayOutputStream {
  public final CompletionCallback owner;

  public CrlfTrimmingBuffer(CompletionCallback owner, int size) {
    super(size);
    this.owner = owner;
  }

  @Override public final String toString() {
    int length = count;
    // Only one '\r' is removed; an empty buffer has count 0 and decodes to an empty string.
    if (length > 0 && buf[length - 1] == '\r') {
      length--;
    }
    try {
      return new String(buf, 0, length, owner.charset.name());
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
  }
}
