/*
 * Runnable that carries out one deferred action chosen by mode. Mode 0 seeks an sdVideoView to the
 * stored position and clears its pendingSeek flag. Any other mode hands position, as a one-element
 * array, to MediaStoreUtils.playAll with the listener fragment's activity.
 */
package app.video.listener;

import android.app.Activity;

import app.ui.duplicate.FileItemClickListener;
import app.media.MediaStoreUtils;
import mp3.music.download.player.music.search.vid.widget.sdVideoView;

public final class DelayedSeekTask implements Runnable {
    public final int mode;
    public final Object target;
    public final long position;

    public DelayedSeekTask(int mode, long position, Object target) {
        this.mode = mode;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void run() {
        long position = this.position;
        Object object = this.target;
        switch(this.mode) {
            case 0:
                boolean notFinishing = !((Activity)((sdVideoView)object).context).isFinishing();
                // The seek runs only if the view is not released and its activity is not
                // finishing; otherwise pendingSeek stays set.
                if(!((sdVideoView)object).released & notFinishing) {
                    ((sdVideoView)object).seekToPosition(position);
                    ((sdVideoView)object).pendingSeek = false;
                }
                return;
            default:
                MediaStoreUtils.playAll(((FileItemClickListener)object).fragment.getActivity(), new long[]{position}, 0, false);
        }
    }
}
