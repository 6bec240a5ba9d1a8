/*
 * A Runnable that shows a new ProgressDialogFragment with an empty tag on the support fragment
 * manager of the given context. Both modes do the same thing. The context is cast to
 * FragmentActivity, so it must be one. DeleteTracksTask hands it to runOnUiThread.
 */
package app.playback.binder;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import dialog.ProgressDialogFragment;

public final class ShowDialogTask implements Runnable {

    public final int mode;
    public final Context context;

    public ShowDialogTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                new ProgressDialogFragment().show(((FragmentActivity) context).getSupportFragmentManager(), "");
                return;
            default:
                new ProgressDialogFragment().show(((FragmentActivity) context).getSupportFragmentManager(), "");
                return;
        }
    }
}
