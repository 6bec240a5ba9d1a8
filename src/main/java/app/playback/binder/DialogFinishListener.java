/*
 * Dialog button handler that ends the fayalaccessvideo activity it was built with; both switch
 * branches call finish, so neither the mode nor the pressed button changes the outcome.
 */
package app.playback.binder;

import android.content.DialogInterface;

import mp3.music.download.player.music.search.activity.fayalaccessvideo;

// Finishes the activity when the dialog button is pressed, whatever the mode.
public final class DialogFinishListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final fayalaccessvideo activity;

    public DialogFinishListener(fayalaccessvideo act, int mode) {
        this.mode = mode;
        this.activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                activity.finish();
                return;
            default:
                activity.finish();
                return;
        }
    }
}
