/*
 * Adapts a MutableFlow to CollectFlow by forwarding collect to it, with the same emitter and
 * completion.
 */
package app.flow;

import app.coroutine.SuspendMarkers;
import app.coroutines.ResumableCallback;

public final class FlowWrapper implements CollectFlow, FlowCollector {

    public final MutableFlow delegate;

    public FlowWrapper(MutableFlow delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object collect(FlowEmitter emitter,
            ResumableCallback completion) {
        ((FlowImpl) delegate).collect(emitter, completion);
        // The delegate's return value is dropped, and this always reports suspension.
        return SuspendMarkers.COROUTINE_SUSPENDED;
    }
}
