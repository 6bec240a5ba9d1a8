package app.ui.dialogs;

/**
 * STAND-IN for the entry point of an external media-command library (an FFmpeg-style command
 * runner that no package registry serves). After the audio cutter has trimmed a file,
 * MediaBackgroundTask hands the output path here for post-processing; this stand-in runs no
 * command and leaves the trimmed file as it is.
 */
public final class CommandRunner {
    private CommandRunner() {
    }

    /**
     * @param outputPath the trimmed file, left unchanged
     * @param callback   the caller's completion callback (app.util.BufferBuilder kind 16); no
     *                   command runs, so nothing is reported to it
     * @return 0, the success code of a command run
     */
    public static int run(String outputPath, Object callback) {
        return 0;
    }
}
