package app.util.optional;

import java.io.Serializable;

// Holds a value that may or may not be present
public abstract class Optional implements Serializable {
	
	/**
	 * Subclasses decide what get returns when no value is present.
	 */
	public abstract Object get();
	public abstract boolean isPresent();
}
