/*
 * Single-method source of an untyped value, implemented by the constant, lazy and memoizing
 * suppliers.
 */
package app.util.optional;

public interface Supplier {
	Object get();
}
