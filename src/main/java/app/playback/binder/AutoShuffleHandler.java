/*
 * Launches MainActivity with an "autoshuffle" extra when it gets message 1 carrying a Context,
 * only while the chosen shuffleStarted flag is false. Mode picks whose static flag is read and
 * set: 0 uses MediaButtonIntentReceiver, any other value uses handleMediabuttonLolipoplater.
 */
package app.playback.binder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.activity.MediaButtonIntentReceiver;
import mp3.music.download.player.music.search.activity.handleMediabuttonLolipoplater;

public final class AutoShuffleHandler extends Handler {

    /**
     * Only 0 is tested, so 1, 2 or -1 all take the default branch.
     */
    public final int mode;

    public AutoShuffleHandler(Looper looper, int mode) {
        super(looper);
        this.mode = mode;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (mode) {
            case 0: {
                if (msg.what == 1 && !MediaButtonIntentReceiver.shuffleStarted) {
                    // msg.obj must hold a Context, otherwise this cast throws.
                    Context ctx = (Context) msg.obj;
                    Intent i = new Intent();
                    i.putExtra("autoshuffle", "true");
                    i.setClass(ctx, MainActivity.class);
                    // NEW_TASK is required when ctx is not an Activity; CLEAR_TOP closes
                    // activities above an existing MainActivity in the task.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ctx.startActivity(i);
                    // Set after the launch, so later messages do nothing while the flag stays
                    // true.
                    MediaButtonIntentReceiver.shuffleStarted = true;
                }
                return;
            }
            default: {
                if (msg.what == 1 && !handleMediabuttonLolipoplater.shuffleStarted) {
                    Context ctx = (Context) msg.obj;
                    Intent i = new Intent();
                    i.putExtra("autoshuffle", "true");
                    i.setClass(ctx, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ctx.startActivity(i);
                    handleMediabuttonLolipoplater.shuffleStarted = true;
                }
            }
        }
    }
}
