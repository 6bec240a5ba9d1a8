/*
 * Handles the item chosen in a search result's popup menu. Action 0 means a track row opened
 * through a MusicMenuClickListener, and any other value an artist or album row opened through an
 * AlbumMenuClickListener. It first turns the row into song ids from the adapter's items list. It
 * then either calls MediaStoreUtils directly or posts a PlaybackTask or AlbumMenuTask to a
 * Handler, and these tasks read the activity back through this listener.
 */
package app.ui.adapter;

import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.media.MediaStoreUtils;
import app.playlist.PlaylistHelper;
import mp3.music.download.player.music.search.R;
import app.ads.CacheRecord;
import app.ads.SizedRecord;
import app.ads.SongEntry;

public final class TrackMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * Selects the branch, and with it the class that listener must have.
     */
    public final int action;
    public final View.OnClickListener listener;

    public TrackMenuClickListener(int action, View.OnClickListener listener) {
        this.action = action;
        this.listener = listener;
    }

    /**
     * Returns true for every item, even ones no branch matches, so each click counts as handled.
     */
    public boolean onMenuItemClick(MenuItem item) {

        switch (action) {

        case 0:
            MusicMenuClickListener musicMenuClickListener = (MusicMenuClickListener) listener;
            // Builds a one-element id array from the SongEntry at the listener's bound position,
            // so that item must be a SongEntry.
            final long[] songId = {((SongEntry)((SearchResultAdapter) musicMenuClickListener.adapter).items.get(musicMenuClickListener.position)).id};
            if (item.getItemId() == R.id.action_play) {
                // Play is posted and runs after this callback returns. Add to queue all posts mode
                // 1, which ends in the same addToPlaylist code 3 that action_addtoqueue calls
                // directly.
                new Handler().post(new PlaybackTask(TrackMenuClickListener.this, songId, 0));
            } else {
                SearchResultAdapter adapter = (SearchResultAdapter) musicMenuClickListener.adapter;
                if (item.getItemId() == R.id.playlist_next) {
                    MediaStoreUtils.addToPlaylist(adapter.activity, songId, 2);
                } else if (item.getItemId() == R.id.action_addtoqueue) {
                    MediaStoreUtils.addToPlaylist(adapter.activity, songId, 3);
                } else if (item.getItemId() == R.id.action_addtoqueue_all) {
                    new Handler().post(new PlaybackTask(TrackMenuClickListener.this, songId, 1));
                } else if (item.getItemId() == R.id.action_addtoplaylist) {
                    PlaylistHelper.showAddDialog(adapter.activity, songId);
                } else if (item.getItemId() == R.id.action_send) {
                    MediaStoreUtils.shareTracks(adapter.activity, songId);
                } else if (item.getItemId() == R.id.action_delete) {
                    MediaStoreUtils.startAudioAccess(adapter.activity, songId);
                } else if (item.getItemId() == R.id.action_cut) {
                    // Single-track actions use the only id in the array.
                    MediaStoreUtils.openAudioEditor(adapter.activity, songId[0]);
                } else if (item.getItemId() == R.id.action_setring) {
                    MediaStoreUtils.setRingtone(adapter.activity, songId[0]);
                } else if (item.getItemId() == R.id.action_details) {
                    MediaStoreUtils.showFileInfo(adapter.activity, songId[0], false);
                } else if (item.getItemId() == R.id.action_search) {
                    MediaStoreUtils.searchSong(adapter.activity, songId[0], 103);
                }
            }
        break;

        default:
            // Any nonzero action expects an AlbumMenuClickListener.
            AlbumMenuClickListener albumMenuClickListener = (AlbumMenuClickListener) listener;

            boolean album = albumMenuClickListener.albumMode;
            int pos = albumMenuClickListener.position;
            SearchResultAdapter adapter2 = albumMenuClickListener.adapter;
            long[] mIds = null;
            // This matches what SearchResultAdapter bound at this position: a CacheRecord for
            // albums, a SizedRecord for artists, with the id passed as a string.
            if (album) {
                mIds = MediaStoreUtils.getAlbumSongIds(adapter2.activity, String.valueOf(((CacheRecord) adapter2.items.get(pos)).albumId));
            } else {
                mIds = MediaStoreUtils.getArtistSongIds(adapter2.activity, String.valueOf(((SizedRecord) adapter2.items.get(pos)).artistId));
            }

            // Null ids mean every choice is ignored, yet the click still counts as handled.
            if (mIds != null) {
                if (item.getItemId() == R.id.action_play) {
                    // Play, play next, add to queue and add to playlist are posted as
                    // AlbumMenuTask modes 0 to 3, while share and delete run immediately.
                    new Handler().post(new AlbumMenuTask(TrackMenuClickListener.this, mIds, 0));
                } else if (item.getItemId() == R.id.playlist_next) {
                    new Handler().post(new AlbumMenuTask(TrackMenuClickListener.this, mIds, 1));
                } else if (item.getItemId() == R.id.action_addtoqueue) {
                    new Handler().post(new AlbumMenuTask(TrackMenuClickListener.this, mIds, 2));
                } else if (item.getItemId() == R.id.action_addtoplaylist) {
                    new Handler().post(new AlbumMenuTask(TrackMenuClickListener.this, mIds, 3));
                } else if (item.getItemId() == R.id.action_send) {
                    MediaStoreUtils.shareTracks(adapter2.activity, mIds);
                } else if (item.getItemId() == R.id.action_delete) {
                    MediaStoreUtils.startAudioAccess(adapter2.activity, mIds);
                }
            }
        break;
        }

        return true;
    }
}
