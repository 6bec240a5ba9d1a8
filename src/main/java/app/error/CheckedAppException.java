/*
 * Final checked exception with only a message, outside AppException's hierarchy.
 */
package app.error;

public final class CheckedAppException extends Exception {

    public CheckedAppException(String message) {
        super(message);
    }
}
