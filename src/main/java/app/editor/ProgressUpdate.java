package app.editor;

import android.widget.ProgressBar;

import app.versions.CastSessionListener;
import mp3.music.download.player.music.search.cutter.AudioEditor;

/**
 * Shows the loading progress reported to a CastSessionListener (progress role, target an
 * AudioEditor) on the editor's loading bar; posted on the UI thread.
 */
public final class ProgressUpdate implements Runnable {
    public final CastSessionListener listener;
    public final double fraction;

    public ProgressUpdate(CastSessionListener listener, double fraction) {
        this.listener = listener;
        this.fraction = fraction;
    }

    @Override
    public final void run() {
        // The bar may be null; the update is then dropped.
        ProgressBar bar = ((AudioEditor) listener.target).loadingBar;
        if (bar != null) {
            // Fraction 0.5 on a bar with max 100 sets 50; the value is truncated.
            bar.setProgress((int) (bar.getMax() * fraction));
        }
    }
}
