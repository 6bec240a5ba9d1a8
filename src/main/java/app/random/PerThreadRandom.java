package app.random;

import java.util.Random;

import threadlocal.ThreadLocalValue;

/** A thread-local value: a {@link java.util.Random} for kind 0, otherwise a {@link ThreadLocalValue}. */
public final class PerThreadRandom extends ThreadLocal {

  public final int kind;

  /**
   * Kind 0 gives each thread its own Random, and any other kind gives a ThreadLocalValue.
   */
  public PerThreadRandom(final int kind) {
    super();
    this.kind = kind;
  }

  @Override
  public final Object initialValue() {
    // This runs once per thread, on that thread's first get.
    return switch (kind) {
      case 0 -> new Random();
      default -> new ThreadLocalValue();
    };
  }
}
