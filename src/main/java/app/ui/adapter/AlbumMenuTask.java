/*
 * Runs one deferred album or artist menu action on a list of song ids. It reaches the search
 * activity through the owner's AlbumMenuClickListener.
 */
package app.ui.adapter;

import app.media.MediaStoreUtils;
import app.playlist.PlaylistHelper;

public final class AlbumMenuTask implements Runnable {

    public final int mode;
    public final TrackMenuClickListener owner;
    public final long[] ids;

    public AlbumMenuTask(TrackMenuClickListener owner, long[] ids, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.ids = ids;
    }


        public void run() {
            // TrackMenuClickListener posts mode 0 for play, 1 for play next, 2 for add to queue
            // and 3 for add to playlist. Modes 1 and 2 pass the same addToPlaylist codes, 2 and 3,
            // that the track menu uses directly for those items, and any value above 2 opens the
            // add dialog.
            switch (mode) {
            case 0:
                // The owner's listener must be an AlbumMenuClickListener, or this cast throws.
                MediaStoreUtils.playAll(((AlbumMenuClickListener)owner.listener).adapter.activity, ids, 0, false);
                break;
            case 1:
                MediaStoreUtils.addToPlaylist(((AlbumMenuClickListener)owner.listener).adapter.activity, ids, 2);
                break;
            case 2:
                MediaStoreUtils.addToPlaylist(((AlbumMenuClickListener)owner.listener).adapter.activity, ids, 3);
                break;
            default:
                PlaylistHelper.showAddDialog(((AlbumMenuClickListener)owner.listener).adapter.activity, ids);
                break;
            }
        }
}
