package app.subtitle;

import android.widget.TextView;

import app.player.MediaPlayerHost;
import app.playback.binder.MessageHandler;

/**
 * Shows a parsed subtitle document in a TextView in step with the player: BackgroundTask 19 parses
 * the file into document and starts the executor, which runs DelayedAction's caption ticker every
 * 250 ms. offset (ms, the delay the user sets) is added to the player position.
 */
public final class SubtitleSync {
    public final MessageHandler handler;
    public MediaPlayerHost player;
    public SubtitleDocument document;
    /**
     * In milliseconds, this is added to the player position before the caption lookup.
     */
    public int offset;
    public Integer currentKey;
    public int lastKey = -1;
    public Object executor;

    public SubtitleSync(TextView subtitleView) {
        // Caption text reaches the view only through this handler.
        this.handler = new MessageHandler(subtitleView);
    }
}
