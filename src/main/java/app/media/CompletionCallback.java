/*
 * Callback that MediaActionTask invokes after each run, even when the action threw.
 */
package app.media;

public interface CompletionCallback {
    void onComplete();
}
