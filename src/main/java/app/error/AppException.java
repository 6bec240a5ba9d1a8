/*
 * Checked base exception carrying a message, optionally with a cause; ConfigException extends it.
 */
package app.error;

public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }
}
