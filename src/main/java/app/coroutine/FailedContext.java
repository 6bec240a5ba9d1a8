/*
 * Pairs a Throwable with a context chain. Every ContextChain call is passed on to the wrapped
 * chain, so the exception never affects lookups. The results of plus and minusKey come from the
 * inner chain and no longer carry the exception.
 */
package app.coroutine;

import app.coroutines.ContextChain;
import app.coroutines.ContextKey2;
import app.coroutines.CoroutineContextElement;
import app.function.Function2;

public final class FailedContext implements ContextChain {
    public final Throwable exception;
    public final ContextChain context;

    public FailedContext(ContextChain context, Throwable exception) {
        this.exception = exception;
        this.context = context;
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        return context.fold(initial, operation);
    }

    @Override
    public final CoroutineContextElement get(ContextKey2 key) {
        return context.get(key);
    }

    @Override
    public final ContextChain minusKey(ContextKey2 key) {
        return this.context.minusKey(key);
    }

    @Override
    public final ContextChain plus(ContextChain parent) {
        return context.plus(parent);
    }
}
