/*
 * Final IOException subtype with a message, so IOException handlers also catch it.
 */
package app.error;

public final class ParseIoException extends java.io.IOException {

    public ParseIoException(String message) {
        super(message);
    }
}
