package mp3.music.download.player.music.search.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import app.playback.binder.AutoShuffleHandler;

/**
 * Headset and media buttons: each key press becomes a service command; holding the headset button
 * for a second opens the app in shuffle-all mode (AutoShuffleHandler message 1).
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {
    /**
     * These are static because Android makes a new receiver instance for each broadcast. State
     * shared between a down event and its up event must therefore live on the class.
     */
    public static boolean shuffleStarted;
    static AutoShuffleHandler handler;
    static boolean down;

    /** The long-press handler of this receiver class (its mode tells which shuffleStarted flag it sets). */
    protected AutoShuffleHandler handler() {
        if (handler == null) {
            handler = new AutoShuffleHandler(Looper.getMainLooper(), 0);
        }
        return handler;
    }

    protected void setShuffleStarted(boolean started) {
        shuffleStarted = started;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }
        String command;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                command = "togglepause";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                command = "next";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                command = "previous";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                command = "pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                command = "play";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                command = "stop";
                break;
            default:
                return;
        }
        AutoShuffleHandler longPress = handler();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // A held key repeats ACTION_DOWN. Only the first down before an up sends a command and
            // arms the timer.
            if (!down) {
                down = true;
                if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
                    setShuffleStarted(false);
                    // Message 1 fires after 1000 ms unless an up event removes it first, so only a
                    // hold of a second or more reaches it.
                    longPress.sendMessageDelayed(longPress.obtainMessage(1, context.getApplicationContext()), 1000);
                }
                // The command goes out on the down event, so a long press toggles pause as well.
                context.startService(new Intent(context, MediaPlaybackService.class).putExtra("command", command));
            }
        } else {
            longPress.removeMessages(1);
            down = false;
        }
        // Only an ordered broadcast can be aborted. Aborting keeps lower-priority receivers from
        // handling the same key.
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
