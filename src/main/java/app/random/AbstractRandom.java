/*
 * Turns a java.util.Random supplied by a subclass into the two RandomSource draws, fetching it
 * again on every call.
 */
package app.random;

import java.util.Random;

public abstract class AbstractRandom extends RandomSource {
  @Override
  public final int nextInt() {
    return getRandom().nextInt();
  }

  // Non-negative value below 0x7FFF0000.
  @Override
  public final int nextBoundedInt() {
    return getRandom().nextInt(2147418112);
  }

  /**
   * Called on every draw, and the methods above keep no reference to the returned Random.
   */
  public abstract Random getRandom();
}
