package app.playback.binder;

import events.EventLogger;

public final class ClearCacheTask implements Runnable {

    public final int mode;

    public ClearCacheTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Only logs an event and deletes nothing itself. Modes 0 and 1 log "filedel", and any
        // other mode logs "thmclr".
        switch (this.mode) {
            case 0:
                EventLogger.getInstance().logEvent("filedel");
                return;
            case 1:
                EventLogger.getInstance().logEvent("filedel");
                return;
            default:
                EventLogger.getInstance().logEvent("thmclr");
                return;
        }
    }
}
