/*
 * Callback interface whose onIndex receives one int index and returns nothing.
 */
package app.listeners;

public interface IndexListener {
    void onIndex(int idx);
}
