/*
 * Final unchecked exception with a message, so callers need not declare it.
 */
package app.error;

public final class RuntimeAppException extends RuntimeException {

    public RuntimeAppException(String message) {
        super(message);
    }
}
