/*
 * Immutable pairing of an integer code with a text value.
 */
package app.ui.duplicate;

public final class KeyValue {

    public final int code;

    public final String text;

    public KeyValue(int code, String text) {
        this.code = code;
        this.text = text;
    }

}
