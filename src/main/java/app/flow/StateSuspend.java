/*
 * Continuation used to resume the static StateUpdater.update. When resumed, it stores the result,
 * sets the label's sign bit, and calls update with null, null, false and itself, returning what
 * update returns.
 */
package app.flow;

import app.coroutine2.SuspendContinuation;
import app.coroutines.ResumableCallback;

public final class StateSuspend extends SuspendContinuation {

    /**
     * These public fields are slots the shown code never writes.
     */
    public FlowEmitter updater;
    public SharedFlowHolder control;
    public Object result;
    public int label;
    public StateFlow stateFlow;
    public boolean awaitPending;

    public StateSuspend(ResumableCallback completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Keeps the lower 31 bits of label; for example, label 3 becomes Integer.MIN_VALUE + 3.
        this.label |= Integer.MIN_VALUE;
        return StateUpdater.update(
                null,
                null,
                false,
                this
        );
    }
}
