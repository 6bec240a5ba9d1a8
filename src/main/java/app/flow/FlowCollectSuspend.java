/*
 * Continuation used to resume FlowImpl.collect. When resumed, it records the result, sets the
 * label's sign bit, and calls collect again, passing itself. It returns the suspended marker
 * whatever collect returned.
 */
package app.flow;

import app.coroutine.SuspendMarkers;
import app.coroutine2.SuspendContinuation;
import app.coroutines.ResumableCallback;

public final class FlowCollectSuspend extends SuspendContinuation {

    public final FlowImpl flow;

    /**
     * This and the other non-final fields are public slots; the shown code sets only flow.
     */
    public AtomicStateHolder stateFlow;

    public FlowSubscriber subscriber;

    public FlowEmitter emitter;

    public Object value;

    public Object result;

    public int label;

    public FlowImpl source;

    public FlowCollectSuspend(FlowImpl owner, ResumableCallback completion) {

        super(completion);

        this.flow = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        this.result = result;

        // Keeps the lower 31 bits of label, for example 0 becomes Integer.MIN_VALUE.
        this.label |= Integer.MIN_VALUE;

        flow.collect(null, this);

        return SuspendMarkers.COROUTINE_SUSPENDED;
    }

}
