/*
 * Caches the first result of a delegate supplier and drops the delegate afterwards. There is no
 * constructor, so the delegate field must be assigned before the first get; a null delegate at
 * that point throws NullPointerException.
 */
package app.util.optional;

import java.util.Objects;

public final class LazySupplier implements Supplier {
	
	public volatile boolean initialized;
	public Object value;
	public volatile Supplier delegate;

	@Override
	public final Object get() {
		// Double-checked locking: the volatile flag is written after value, so a thread that sees
		// it true also sees the cached value without locking.
		if (!initialized) {
			synchronized(this) {
				if (!initialized) {
					Supplier current = this.delegate;
					Objects.requireNonNull(current);
					Object result = current.get();
					value = result;
					initialized = true;
					// the delegate is no longer needed once the value is cached
					this.delegate = null;
					return result;
				}
			}
		}
		return value;
	}

	@Override
	public final String toString() {
		Supplier current = this.delegate;
		// Before the first get the delegate is described; afterwards the cached value is shown.
		Object description = current != null ? current : "<supplier that returned " + this.value + ">";
		String text = String.valueOf(description);
		return (new StringBuilder(19 + text.length())).append("Suppliers.memoize(").append(text).append(")").toString();
	}
}
