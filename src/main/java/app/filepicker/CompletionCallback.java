package app.filepicker;

/**
 * Marks the host activity that FilePickerFragment hands its selection to (VideoActivity).
 */
public interface CompletionCallback {
}
