/*
 * A single shared continuation with an empty context; resumeWith ignores whatever result or
 * failure it is given.
 */
package app.coroutine;

import app.coroutines.ContextChain;
import app.coroutines.EmptyCoroutineContext;
import app.coroutines.ResumableCallback;

public final class EmptyContinuation implements ResumableCallback {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();

    @Override
    public final ContextChain getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public final void resumeWith(Object obj) {
    }
}
