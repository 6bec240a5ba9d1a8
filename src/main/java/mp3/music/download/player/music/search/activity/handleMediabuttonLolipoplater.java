package mp3.music.download.player.music.search.activity;

import android.os.Looper;

import app.playback.binder.AutoShuffleHandler;

/**
 * The media session's button receiver (Lollipop and later): it restarts the service for a media
 * button pressed while the session is inactive, as MediaButtonIntentReceiver does.
 */
public class handleMediabuttonLolipoplater extends MediaButtonIntentReceiver {
    public static boolean shuffleStarted;
    static AutoShuffleHandler lateHandler;

    @Override
    protected AutoShuffleHandler handler() {
        if (lateHandler == null) {
            lateHandler = new AutoShuffleHandler(Looper.getMainLooper(), 1);
        }
        return lateHandler;
    }

    @Override
    protected void setShuffleStarted(boolean started) {
        shuffleStarted = started;
    }
}
