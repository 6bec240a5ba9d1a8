/*
 * Provides the options menu for several list screens from one class. The type chooses the menu
 * resource, how clicks are handled and how checked items are restored. A sort click stores a sort
 * expression together with the clicked item's id, then reloads the list. The ascending item flips
 * the stored direction. onPrepareMenu checks the stored direction and the stored sort item each
 * time the menu is shown. Types: 0 artist, 1 queue, 2 songs, 3 playlists, 4 videos, and any other
 * value albums.
 */
package app.background;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.view.MenuProvider;

import app.base.BaseFragment;
import app.media.MediaStoreUtils;
import app.playlist.PlaylistHelper;
import app.ui.queue.QueueFragment;
import songs.SongsFragment;
import app.ui.adapter2.AlbumFragment;
import app.video.helper.VideoPlaylistHelper;
import videos.AdapterListener;

import mp3.music.download.player.music.search.R;

public final class SortMenuProvider implements MenuProvider {
    // Selects which kind of fragment the owner is
    public final int type;
    /**
     * The same type-to-class cast is used in onMenuItemSelected and onPrepareMenu, so owner must
     * match type for both.
     */
    public final BaseFragment owner;

    public SortMenuProvider(BaseFragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        // Any type outside 0 to 4, negatives included, inflates menu_album, which matches the
        // album handling in the default branches below.
        switch (type) {
            case 0:
                menuInflater.inflate(R.menu.menu_artist, menu);
                return;
            case 1:
                menuInflater.inflate(R.menu.menu_sak_queue, menu);
                return;
            case 2:
                menuInflater.inflate(R.menu.menu_songs, menu);
                return;
            case 3:
                menuInflater.inflate(R.menu.menu_playlist, menu);
                return;
            case 4:
                menuInflater.inflate(R.menu.menu_video_list, menu);
                return;
            default:
                menuInflater.inflate(R.menu.menu_album, menu);
                return;
        }
    }

    @Override
    public final void onMenuClosed(Menu menu) {
        MenuProvider.super.onMenuClosed(menu);
    }

    // 100, 99 and 101 select the artist, song and album sort settings
    @Override
    public final boolean onMenuItemSelected(MenuItem menuItem) {
        switch (type) {

    case 0: {
        // Each sort item saves its expression and item id under key 100, reloads and returns true.
        // For example, choosing action_artist saves "artist COLLATE NOCASE " with its id, and
        // onPrepareMenu then checks the item that getSortItemId returns for 100.
        boolean isHandled = false;
        int itemId = menuItem.getItemId();
        ArtistFragment fragment = (ArtistFragment) owner;
        if (itemId == R.id.action_defaulto) {
            MediaStoreUtils.saveArtistSort(fragment.getActivity(), "artist_key", menuItem.getItemId());
            fragment.reload();
            isHandled = true;
        } else if (menuItem.getItemId() == R.id.action_artist) {
            MediaStoreUtils.saveArtistSort(fragment.getActivity(), "artist COLLATE NOCASE ", menuItem.getItemId());
            fragment.reload();
            isHandled = true;
        } else if (menuItem.getItemId() == R.id.action_songsn) {
            MediaStoreUtils.saveArtistSort(fragment.getActivity(), "number_of_tracks", menuItem.getItemId());
            fragment.reload();
            isHandled = true;
        } else if (menuItem.getItemId() == R.id.action_asc) {
            // Only the direction changes for key 100; the saved sort expression is left as it was.
            MediaStoreUtils.toggleSortOrder(fragment.getActivity(), 100);
            fragment.reload();
            isHandled = true;
        }else{
            // Items this screen does not know return false, so they are not consumed here.
            return false;
        }
        return isHandled;
    }

    case 1: {
        boolean isHandled = false;
        int itemId = menuItem.getItemId();
        QueueFragment fragment = (QueueFragment) owner;
        if (itemId == R.id.action_shuffle) {
            isHandled = true;
            Context context = fragment.getContext();
            try {
                // Passes the current playback queue back to playAll; a failure, such as from the
                // playbackService lookup, is only logged.
                MediaStoreUtils.playAll(context, MediaStoreUtils.playbackService.getQueue(), -1, true);
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else if (menuItem.getItemId() == R.id.action_savetoplaylist) {
            isHandled = true;
            // Gathers the ids of every row in the adapter's current cursor, not just selected
            // rows.
            PlaylistHelper.showAddDialog(fragment.getContext(), MediaStoreUtils.cursorToIds(fragment.adapter.getCursor()));

        } else if (menuItem.getItemId() == R.id.action_clear_playlist) {
            isHandled = true;
            try {
                // Passes 0 and Integer.MAX_VALUE as the bounds; any exception is silently ignored.
                MediaStoreUtils.playbackService.removeTracks(0, Integer.MAX_VALUE);
            } catch (Exception ignored) {
            }
        }
        return isHandled;
    }

    case 2: {
        // This case follows the same pattern as type 0, using key 99 and six sort columns.
        boolean isHandled = false;
        int itemId = menuItem.getItemId();
        SongsFragment fragment = (SongsFragment) owner;
        if (itemId == R.id.action_defaulto) {
            MediaStoreUtils.saveSongSort(fragment.getActivity(), "title_key", menuItem.getItemId());
            fragment.reload();
            isHandled = true;
        } else if (menuItem.getItemId() == R.id.action_title) {
            MediaStoreUtils.saveSongSort(fragment.getActivity(), "title COLLATE NOCASE ", menuItem.getItemId());
            fragment.reload();
            isHandled = true;
        } else if (menuItem.getItemId() == R.id.action_album) {
            MediaStoreUtils.saveSongSort(fragment.getActivity(), "album COLLATE NOCASE ", menuItem.getItemId());
            fragment.reload();
            isHandled = true;
        } else if (menuItem.getItemId() == R.id.action_artist) {
            MediaStoreUtils.saveSongSort(fragment.getActivity(), "artist COLLATE NOCASE ", menuItem.getItemId());
            fragment.reload();
            isHandled = true;
        } else if (menuItem.getItemId() == R.id.action_date) {
            MediaStoreUtils.saveSongSort(fragment.getActivity(), "date_added", menuItem.getItemId());
            fragment.reload();
            isHandled = true;
        } else if (menuItem.getItemId() == R.id.action_duration) {
            MediaStoreUtils.saveSongSort(fragment.getActivity(), "duration", menuItem.getItemId());
            fragment.reload();
            isHandled = true;
        } else if (menuItem.getItemId() == R.id.action_asc) {
            MediaStoreUtils.toggleSortOrder(fragment.getActivity(), 99);
            fragment.reload();
            isHandled = true;
        }else{
            return false;
        }
        return isHandled;
    }

    case 3: {
        boolean isHandled = false;
        if (menuItem.getItemId() == R.id.action_new_playlist) {
            isHandled = true;
            AlbumFragment fragment = (AlbumFragment) owner;
            // Only the new-playlist item is handled; it is created from the context with a null
            // second argument, and other items return false.
            PlaylistHelper.createPlaylist(fragment.getContext(), null);
        }
        return isHandled;
    }

    case 4: {
        // isHandled stays false on every path here, so this case never reports an item as
        // consumed, even after it saves and reloads.
        boolean isHandled = false;
        int itemId = menuItem.getItemId();
        AdapterListener fragment = (AdapterListener) owner;
        // Default and date store the same "date_added" column but different item ids, so each can
        // be shown as the checked one.
        if (itemId == R.id.action_defaulto || menuItem.getItemId() == R.id.action_date) {
            VideoPlaylistHelper.saveDetailsState(fragment.getActivity(), "date_added", menuItem.getItemId());
            fragment.reload(fragment.state.selected);
            isHandled = false;
        } else if (menuItem.getItemId() == R.id.action_title) {
            VideoPlaylistHelper.saveDetailsState(fragment.getActivity(), "title", menuItem.getItemId());
            fragment.reload(fragment.state.selected);
            isHandled = false;
        } else if (menuItem.getItemId() == R.id.action_path) {
            VideoPlaylistHelper.saveDetailsState(fragment.getActivity(), "_data", menuItem.getItemId());
            fragment.reload(fragment.state.selected);
            isHandled = false;
        } else if (menuItem.getItemId() == R.id.action_asc) {
            // Toggles the direction directly in the "vidsortv2" preferences. commit() writes
            // synchronously, so the reload on the next line reads the new value.
            Context activity = fragment.getActivity();
            try {
                activity.getSharedPreferences("vidsortv2", Context.MODE_PRIVATE).edit()
                        .putBoolean("key_viddetailsasc", !VideoPlaylistHelper.isDetailsAscending(activity)).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            fragment.reload(fragment.state.selected);
            isHandled = false;
        }

        return isHandled;
    }

    default: {
        // Album sorting uses key 101 and restarts loading through startLoading, where other types
        // call reload.
        boolean isHandled = false;
        int itemId = menuItem.getItemId();
        ui.album.AlbumFragment fragment = (ui.album.AlbumFragment) owner;
        if (itemId == R.id.action_defaulto) {
            MediaStoreUtils.saveAlbumSort(fragment.getActivity(), "album_key", menuItem.getItemId());
            fragment.startLoading();
            isHandled = true;
        } else if (menuItem.getItemId() == R.id.action_album) {
            MediaStoreUtils.saveAlbumSort(fragment.getActivity(), "album COLLATE NOCASE ", menuItem.getItemId());
            fragment.startLoading();
            isHandled = true;
        } else if (menuItem.getItemId() == R.id.action_artist) {
            MediaStoreUtils.saveAlbumSort(fragment.getActivity(), "artist COLLATE NOCASE ", menuItem.getItemId());
            fragment.startLoading();
            isHandled = true;
        } else if (menuItem.getItemId() == R.id.action_songsn) {
            MediaStoreUtils.saveAlbumSort(fragment.getActivity(), "numsongs", menuItem.getItemId());
            fragment.startLoading();
            isHandled = true;
        } else if (menuItem.getItemId() == R.id.action_asc) {
            MediaStoreUtils.toggleSortOrder(fragment.getActivity(),101);
            fragment.startLoading();
            isHandled = true;
        }else{
            return false;
        }
        return isHandled;
    }
    
}
    }

    @Override
    public final void onPrepareMenu(Menu menu) {
        switch (type) {

    case 0: {
        ArtistFragment fragment = (ArtistFragment) owner;
        MenuProvider.super.onPrepareMenu(menu);

        try {
            // findItem returns null if the stored id is not in this menu; the resulting
            // NullPointerException is caught and logged, which leaves items unchecked.
            menu.findItem(R.id.action_asc).setChecked(MediaStoreUtils.getSortAscending(fragment.getContext(), 100));
            menu.findItem(MediaStoreUtils.getSortItemId(fragment.getActivity(), 100)).setChecked(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    case 1: {
        // The queue and playlist menus have no saved sort state to restore.
        MenuProvider.super.onPrepareMenu(menu);
        return;
    }

    case 2: {
        SongsFragment fragment = (SongsFragment) owner;
        MenuProvider.super.onPrepareMenu(menu);
        try {
            menu.findItem(R.id.action_asc).setChecked(MediaStoreUtils.getSortAscending(fragment.getContext(), 99));
            menu.findItem(MediaStoreUtils.getSortItemId(fragment.getActivity(), 99)).setChecked(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    case 3: {
        MenuProvider.super.onPrepareMenu(menu);
        return;
    }

    case 4: {
        AdapterListener fragment = (AdapterListener) owner;
        MenuProvider.super.onPrepareMenu(menu);
        try {
            menu.findItem(R.id.action_asc).setChecked(VideoPlaylistHelper.isDetailsAscending(fragment.getContext()));
            Context activity = fragment.getActivity();
            // Falls back to action_defaulto when no id is stored or the preferences cannot be
            // read.
            int menuId = R.id.action_defaulto;
            try {
                menuId = activity.getSharedPreferences("vidsortv2", Context.MODE_PRIVATE)
                        .getInt("key_viddetailsmid", R.id.action_defaulto);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The id is read raw from preferences; if it is not in this menu, findItem returns
            // null and the outer catch logs it.
            menu.findItem(menuId).setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    default: {
        ui.album.AlbumFragment fragment = (ui.album.AlbumFragment) owner;
        MenuProvider.super.onPrepareMenu(menu);
        try {
            menu.findItem(R.id.action_asc).setChecked(MediaStoreUtils.getSortAscending(fragment.getContext(), 101));
            menu.findItem(MediaStoreUtils.getSortItemId(fragment.getActivity(), 101)).setChecked(true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }
}
    }
}
