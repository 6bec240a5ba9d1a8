/*
 * Single-method interface: collect takes an emitter and a completion callback and returns an
 * Object.
 */
package app.flow;

import app.coroutines.ResumableCallback;

public interface FlowCollector {

    Object collect(FlowEmitter emitter, ResumableCallback completion);
}
