/*
 * Callback interface with one method, onAction, taking no arguments and returning nothing.
 */
package app.listeners;

public interface ActionListener {
    void onAction();
}
