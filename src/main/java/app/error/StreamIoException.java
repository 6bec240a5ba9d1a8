/*
 * Final IOException subtype with a message, so IOException handlers also catch it.
 */
package app.error;

public final class StreamIoException extends java.io.IOException {

    public StreamIoException(String message) {
        super(message);
    }
}
