/*
 * Handles the menu button of a row in a cursor-backed list. Behaviour depends on the kind fixed at
 * construction. Duplicate, album and artist rows each turn the row into song ids and show a
 * PopupMenuHelper. Its item listener is a ConfigHolder carrying the owning fragment and those ids.
 * Song rows instead hand the tap to the adapter's ItemMenuCallback. The adapter and holder are
 * cast to the concrete types the kind implies, so a mismatched pairing throws ClassCastException.
 */
package app.ui.adapter;

import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.background.ArtistFragment;
import app.background.ConfigHolder;
import app.media.MediaStoreUtils;
import app.ui.duplicate.DuplicateFilesFragment;
import popup.PopupMenuHelper;
import ui.album.AlbumFragment;
import mp3.music.download.player.music.search.R;

/**
 * kind 0 is songs (SongListAdapter), 1 duplicates, 2 albums, and any other value artists. The position is fixed when
 * the listener is bound.
 */
public final class ItemMenuClickListener implements View.OnClickListener {

    public final CursorAdapterBase adapter;
    public final RecyclerView.ViewHolder holder;
    public final int position;
    public final int kind;

    public ItemMenuClickListener(CursorAdapterBase adapter, RecyclerView.ViewHolder holder, int position, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    public void onClick(View view) {

        // Because the bound index is used, a row that moved after binding still maps to the index
        // it had when bound.
        int pos = position;
        RecyclerView.ViewHolder viewHolder = holder;

        switch (kind) {

        case 1:

            DuplicateAdapter duplicateAdapter = (DuplicateAdapter) adapter;
            DuplicateFilesFragment duplicateFragment = duplicateAdapter.fragment;
            // Without a fragment there is no context or cursor to use, so the tap is ignored.
            if (duplicateFragment == null) {
                return;
            }

            View menuView = ((DuplicateViewHolder) holder).menuView;
            Cursor cursor = duplicateFragment.viewModel.cursor;
            // An absent or empty cursor shows no menu.
            if (cursor != null && cursor.getCount() >= 1) {

                long songId;
                // A stale position or a missing _id column makes these calls throw. Any exception
                // is logged and no menu appears.
                try {
                    cursor.moveToPosition(pos);
                    songId = cursor.getLong(cursor.getColumnIndex("_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                long[] songIds = {songId};
                PopupMenuHelper helper = new PopupMenuHelper(duplicateFragment.getContext(), menuView, R.menu.menu_context_songs);
                // The first ConfigHolder argument picks its behaviour: 14 here, 24 for albums and
                // 0 for artists. The fragment and ids travel with it.
                helper.itemListener = new ConfigHolder(14, duplicateFragment, songIds);
                helper.show();
            }

            break;

        case 2:

            AlbumAdapter albumAdaper = (AlbumAdapter) adapter;
            AlbumFragment albumFragment = albumAdaper.sectionIndexer;
            if (albumFragment == null) {
                return;
            }


            View root = ((AlbumViewHolder) viewHolder).itemView;
            String album = albumAdaper.getPlaylistAlbumIdAt(pos);
            long[] songIds1 = MediaStoreUtils.getAlbumSongIds(albumFragment.getActivity(), album);
            // Both the album id and its song ids must be non-null before a menu is shown.
            if (album != null && songIds1 != null) {
                PopupMenuHelper menu1 = new PopupMenuHelper(albumFragment.getContext(), root, R.menu.menu_context_album);
                menu1.itemListener = new ConfigHolder(24, albumFragment, songIds1);
                menu1.show();
            }

            break;

        // Although it appears before case 0, default runs only when kind is none of 0, 1 or 2, so
        // the adapter must then be an ArtistAdapter.
        default:

            ArtistAdapter artistAdapter1 = (ArtistAdapter) adapter;
            ArtistFragment artistFragment1 = artistAdapter1.sectionIndexer;
            if (artistFragment1 == null) {
                return;
            }

            View artistMenu = ((ArtistViewHolder) viewHolder).menuView;
            String artist1 = artistAdapter1.getIdAt(pos);
            long[] ids3 = MediaStoreUtils.getArtistSongIds(artistFragment1.getActivity(), artist1);
            if (artist1 != null && ids3 != null) {

                // Artist rows reuse the album context menu resource.
                PopupMenuHelper menu2 = new PopupMenuHelper(artistFragment1.getContext(), artistMenu, R.menu.menu_context_album);
                menu2.itemListener = new ConfigHolder(0, artistFragment1, ids3);
                menu2.show();
            }

            break;

        case 0:
            // No menu is built here. A null callback means the tap is ignored, and the holder must
            // be a VideoViewHolder whose menuView is passed along.
            ItemMenuCallback menuCallback = ((SongListAdapter) adapter).menuCallback;
            if (menuCallback != null) {
                menuCallback.onMenuButtonClick(pos, ((VideoViewHolder) viewHolder).menuView);
            }

            break;

        }
    }
}
