package app.flow;

/**
 * Marker subtype of FlowCollector that adds no methods.
 */
public interface CollectFlow extends FlowCollector {

}
