/*
 * Continuation used to resume ActionDispatcher.collect. When resumed, it records the result, marks
 * its label, and calls collect again, passing itself, whose return value it returns.
 */
package app.flow;

import app.coroutine.SuspendState;
import app.coroutine2.SuspendContinuation;
import app.coroutines.ResumableCallback;
import app.dispatch.ActionDispatcher;

public final class CollectSuspend extends SuspendContinuation {

    public final ActionDispatcher flow;

    public SuspendState state;

    public Object result;

    public int label;

    public CollectSuspend(ActionDispatcher owner, ResumableCallback completion) {

        super(completion);

        this.flow = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        this.result = result;

        // ORs in the sign bit and keeps the lower 31 bits; for example, label 1 becomes
        // Integer.MIN_VALUE + 1.
        this.label |= Integer.MIN_VALUE;

        // Passes null as the emitter argument.
        return flow.collect(null, this);
    }
}
