/*
 * Marker interface that adds no methods to ValueSupplier.
 */
package app.di;

public interface Provider extends ValueSupplier {

}
