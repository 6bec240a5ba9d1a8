/*
 * Single-method callback, notifyChanged, taking no arguments and returning nothing.
 */
package app.listeners;

public interface Notifier {
    void notifyChanged();
}
