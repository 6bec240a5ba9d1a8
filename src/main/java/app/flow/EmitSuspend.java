/*
 * Continuation used to resume SuspendCollector.runCollect. When resumed, it records the result,
 * sets the label's sign bit, and calls runCollect again, passing itself, whose return value it
 * returns.
 */
package app.flow;

import app.coroutine2.SuspendContinuation;

public final class EmitSuspend
        extends SuspendContinuation {

    public final SuspendCollector flow;

    public FlowState state;

    public Object result;

    public int label;

    public EmitSuspend(
            SuspendCollector owner,
            SuspendContinuation completion
    ) {

        super(completion);

        this.flow = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        this.result = result;

        // Keeps the lower 31 bits of label; for example, label 2 becomes Integer.MIN_VALUE + 2.
        this.label |= Integer.MIN_VALUE;

        return flow.runCollect(
                null,
                this
        );
    }

}
