/*
 * Supplies one shared key object through the INSTANCE field.
 */
package app.coroutines;

public final class ContextKey implements ContextElementKey {
  public static final ContextKey INSTANCE = new ContextKey();
}
