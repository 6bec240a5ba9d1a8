/*
 * Optional that always holds a reference: get returns it and isPresent is always true.
 */
package app.util.optional;

public final class PresentOptional extends Optional {
	
	public final Object reference;
	
	public PresentOptional(Object reference) {
	   this.reference = reference;
	}

	@Override
	public final Object get() {
		return this.reference;
	}

	@Override
	public final boolean isPresent() {
		return true;
	}
	
	public final boolean equals(Object object) {
		if (object instanceof PresentOptional) {
			PresentOptional other = (PresentOptional)object;
			// Two present optionals are equal when their references are equal by equals.
			return this.reference.equals(other.reference);
		} else {
			return false;
		}
	}

	public final int hashCode() {
		// A fixed offset is added to the reference's hash, so equal references give equal hashes.
		return this.reference.hashCode() + 1502476572;
	}

	public final String toString() {
		String text = String.valueOf(this.reference);
		// Capacity 13 fits the prefix and the closing parenthesis around the text.
		return (new StringBuilder(13 + text.length())).append("Optional.of(").append(text).append(")").toString();
	}
}
