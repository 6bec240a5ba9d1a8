/*
 * Runs a deferred track menu action for one search result. Mode 0 calls playAll with the ids, and
 * any other mode passes code 3 to addToPlaylist.
 */
package app.ui.adapter;

import app.media.MediaStoreUtils;

public final class PlaybackTask implements Runnable {
    public final int mode;
    public final TrackMenuClickListener owner;
    public final long[] ids;

    public PlaybackTask(TrackMenuClickListener owner, long[] ids, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.ids = ids;
    }


    public void run() {

        switch (mode) {
        case 0:
            // The owner's listener must be a MusicMenuClickListener whose adapter is a
            // SearchResultAdapter, or these casts throw.
            MediaStoreUtils.playAll(((SearchResultAdapter)((MusicMenuClickListener)owner.listener).adapter).activity, ids, 0, false);
            break;
        default:
            MediaStoreUtils.addToPlaylist(((SearchResultAdapter)((MusicMenuClickListener)owner.listener).adapter).activity, ids, 3);
            break;
        }
    }
}
