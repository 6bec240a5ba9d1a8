/*
 * Declares a chain of context elements that can be folded over, looked up or removed by key, or
 * merged with another chain.
 */
package app.coroutines;

import app.function.p_2;

public interface ContextChain {
  Object fold(Object initial, p_2 operation);

  CoroutineContextElement get(ContextElementKey key);

  ContextChain minusKey(ContextElementKey key);

  ContextChain plus(ContextChain context);
}
