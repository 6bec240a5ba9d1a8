/*
 * Single-method interface: emit takes a value and a completion callback and returns an Object.
 */
package app.flow;

import app.coroutines.ResumableCallback;

public interface FlowEmitter {

    Object emit(Object value, ResumableCallback completion);
}
