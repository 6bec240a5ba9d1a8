/*
 * Load states of MediaLibrary, which MediaBackgroundTask moves through while loading.
 */
package app.media2;

public enum InitState {
  NON_INITIALIZED, INITIALIZING, INITIALIZED
}
