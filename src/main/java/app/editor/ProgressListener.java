package app.editor;

/**
 * Told how much of a sound file was read so far (0 to 1) while the cutter loads it; returning
 * false stops the reading.
 */
public interface ProgressListener {
    /**
     * Return true to go on reading.
     */
    boolean reportProgress(double fraction);
}
