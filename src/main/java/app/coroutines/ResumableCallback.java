/*
 * Declares a callback that is resumed with a result object and exposes its context chain.
 */
package app.coroutines;

public abstract interface ResumableCallback {
  public abstract void resumeWith(Object result);

  public abstract ContextChain getContext();
}
