package app.ui.dialogs;

import java.io.IOException;

import aby.slidinguu.panel.DeferredAction;
import app.versions.CastSessionListener;
import mp3.music.download.player.music.search.cutter.AudioEditor;
import mp3.music.download.player.music.search.cutter.SoundFile;

/**
 * The cutter's loading thread: reads the editor's sound file, reporting progress through a
 * CastSessionListener (progress role), and hands the result to the editor on its handler. A read
 * error is shown by DeferredAction 12.
 */
public final class ErrorNotifier extends Thread {
    public final AudioEditor context;

    public ErrorNotifier(AudioEditor context) {
        this.context = context;
    }

    @Override
    public final void run() {
        // Final so the lambda below can capture it after the try block.
        final SoundFile soundFile;
        try {
            // Decoding runs on this thread, off the main thread. The listener receives progress
            // while the file is read.
            soundFile = SoundFile.create(context.sourcePath, new CastSessionListener(context));
        } catch (IOException e) {
            e.printStackTrace();
            // The error is shown on the editor's handler thread, and the return keeps
            // onSoundFileLoaded from running after a failure.
            context.handler.post(new DeferredAction(this, e));
            return;
        }
        // null: a format the cutter cannot read, or the loading was stopped
        context.handler.post(() -> context.onSoundFileLoaded(soundFile));
    }
}
