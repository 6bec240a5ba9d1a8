/*
 * Final AppException subtype that carries only a message.
 */
package app.error;

public final class ConfigException extends AppException {

    public ConfigException(String message) {
        super(message);
    }
}
