/*
 * Supplier that always returns the object it was built with, and compares, hashes and prints by
 * that object; it can be serialized only when the held object can.
 */
package app.util.optional;

import app.common.MediaIdUtils;

import java.io.Serializable;
import java.util.Arrays;

public final class ConstantSupplier implements Supplier, Serializable {
	
	public final Object instance;

	public ConstantSupplier(Object instance) {
	   this.instance = instance;
	}

	public final boolean equals(Object object) {
		if (object instanceof ConstantSupplier) {
			ConstantSupplier other = (ConstantSupplier)object;
			// Equality is decided by MediaIdUtils.equal on the two held objects.
			return MediaIdUtils.equal(this.instance, other.instance);
		} else {
			return false;
		}
	}

	public final Object get() {
	   return this.instance;
	}

	public final int hashCode() {
	   // Arrays.hashCode over one element gives 31 plus the element's hash, or 31 for null.
	   Object[] values = new Object[]{this.instance};
	   return Arrays.hashCode(values);
	}

	public final String toString() {
		String text = String.valueOf(this.instance);
		// Capacity 22 covers the fixed prefix and the closing parenthesis around the text.
		return (new StringBuilder(22 + text.length())).append("Suppliers.ofInstance(").append(text).append(")").toString();
	}
}
