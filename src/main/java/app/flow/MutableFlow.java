/*
 * Combines collecting and emitting in one type and adds no methods of its own.
 */
package app.flow;

public interface MutableFlow extends CollectFlow, FlowCollector, FlowEmitter {

}
