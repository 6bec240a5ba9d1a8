/*
 * Handles clicks in dialogs shown on a fayalaccessaudio activity. Mode 0 sets the cancelled flag
 * on any pending delete task, then starts a new DeleteTracksTask and stores it as the activity's
 * pending task; every other mode just finishes the activity.
 */
package app.playback.binder;

import android.content.DialogInterface;

import mp3.music.download.player.music.search.activity.fayalaccessaudio;

public final class DialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final fayalaccessaudio activity;
    public final int mode;

    public DialogClickListener(fayalaccessaudio activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichclick) {
        switch(this.mode) {
            case 0:
                DeleteTracksTask task = this.activity.pendingTask;
                // Any pending task whose status is not 3 gets its cancelled flag set, and
                // DeleteTracksTask checks that flag before each path.
                if(task != null && task.status != 3) {
                    task.cancelled = true;
                }

                this.activity.pendingTask = new DeleteTracksTask(this.activity);
                this.activity.pendingTask.execute(null);
                return;
            case 1:
                this.activity.finish();
                return;
            default:
                this.activity.finish();
        }
    }
}
