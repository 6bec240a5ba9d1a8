/*
 * Final checked exception built from a message, a cause, or both; the cause-only form takes its
 * message from the cause's toString.
 */
package app.error;

public final class WrappedException extends Exception {

    public WrappedException(String message) {
        super(message);
    }

    public WrappedException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrappedException(Throwable cause) {
        super(cause);
    }
}
