/*
 * A Runnable that posts a plain string event on the default EventBus: modes 0 and 1 post filedel,
 * and any other mode posts thmclr.
 */
package app.playback.binder;

import org.greenrobot.eventbus.EventBus;

public final class ClearCacheTask implements Runnable {

    public final int mode;

    public ClearCacheTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                EventBus.getDefault().post("filedel");
                return;
            case 1:
                EventBus.getDefault().post("filedel");
                return;
            // Every mode other than 0 and 1 ends up here.
            default:
                EventBus.getDefault().post("thmclr");
                return;
        }
    }
}
