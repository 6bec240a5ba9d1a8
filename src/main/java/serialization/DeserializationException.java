package serialization;

/** Thrown when a stored text does not hold an object. */
public class DeserializationException extends Exception {

    /**
     * The cause is null when there was no text at all.
     */
    public DeserializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
