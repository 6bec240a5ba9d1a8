/*
 * Continuation used to resume EmitterImpl.emit. When resumed, it stores the result, sets the
 * label's sign bit, and calls emit with a null value and itself, returning emit's result.
 */
package app.flow;

import app.coroutine2.SuspendContinuation;
import app.coroutines.ResumableCallback;

public final class SuspendEmit extends SuspendContinuation {

    public final EmitterImpl emitter;

    public Object result;

    public int label;

    public SuspendEmit(EmitterImpl emitter, ResumableCallback completion) {

        super(completion);

        this.emitter = emitter;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        this.result = result;

        // Keeps the lower 31 bits of label; for example, label 1 becomes Integer.MIN_VALUE + 1.
        this.label |= Integer.MIN_VALUE;

        return emitter.emit(
                null,
                this
        );
    }

}
