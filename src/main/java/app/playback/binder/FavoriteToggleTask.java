/*
 * Runs favorite-playlist work off the main thread for the playback service. Mode 0 only
 * initializes the playlist helper. Any other mode toggles the current track in the playlist named
 * by the favorite string resource, creating that playlist first if needed, and posts a change
 * event. Only mode 1 then refreshes the playback state and the notification on the main thread.
 */
package app.playback.binder;

import app.playlist.PlaylistHelper;
import app.playlist.db.PlaylistDao;
import entity.PlaylistEntity;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import mp3.music.download.player.music.search.db.AppDatabase;
import org.greenrobot.eventbus.EventBus;
import asynctask.BaseAsyncTask;

public final class FavoriteToggleTask extends BaseAsyncTask {

    public final MediaPlaybackService service;
    public final int mode;
    public FavoriteToggleTask(MediaPlaybackService mediaPlaybackService, int i){
        mode = i;
        service = mediaPlaybackService;
    }
    @Override
    public final Object doInBackground(Object[] voidS) {
        MediaPlaybackService service;
        switch (mode){
            case 0:
                service=this.service;
                PlaylistHelper.init(service);
                return null;
            default:
                service=this.service;

                PlaylistHelper.init(service);
                final long songId = service.getAudioId();

                final PlaylistDao playlistService = AppDatabase.getInstance(service).playlistDao();
                long favPlaylistId = playlistService.getPlaylistIdByName(service.getResources().getString(R.string.favorite));
                // An id of 0 is taken to mean that no playlist with that name exists yet.
                if (favPlaylistId == 0) {
                    //create Favorite playlist if it doesn't exist
                    final String fplaylistname = service.getResources().getString(R.string.favorite);
                    // The new playlist goes after all others: with a highest sort order of 4 it
                    // gets 5.
                    int order = AppDatabase.getInstance(service).playlistDao().getMaxPlaylistSortOrder() + 1;
                    final long[] id = AppDatabase.getInstance(service).playlistDao().insertPlaylists(new PlaylistEntity(fplaylistname, order));
                    favPlaylistId = id[0];
                }
                // Membership decides the toggle: a song already in favorites is removed, otherwise
                // it is added.
                if (PlaylistHelper.isInPlaylist(service, songId, favPlaylistId)) {
                    //remove song if playlist contains it
                    AppDatabase.getInstance(service).playlistDao().removePlaylistSong(favPlaylistId, songId);
                } else {
                    PlaylistHelper.addSongs(service, favPlaylistId, new long[]{songId});
                }
                // Subscribers learn that the playlists changed through this string event.
                EventBus.getDefault().post("playslschnged");
                return null;

        }
    }

    @Override
    public void onPostExecute(Object result) {
        MediaPlaybackService service;
        switch (mode){
            // Modes other than 1 toggle the favorite without refreshing the state or the
            // notification.
            case 1:
                service=this.service;
                service.updatePlaybackState();
                service.updateNotification(service.playing);
            default:break;
        }

    }
}
