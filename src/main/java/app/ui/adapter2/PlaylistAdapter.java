/*
 * Shows playlists in a RecyclerView and supports reordering by drag and a popup menu on each row.
 * A drag move swaps the two playlists' sort orders in the database and in memory before the row
 * moves. The selection array is shared with the action-mode code, which reads and clears it.
 * onMenuItemClick acts on the playlist at selectedPosition, loading its tracks for the play, queue
 * and share actions.
 */
package app.ui.adapter2;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import entity.PlaylistEntity;
import app.media.MediaStoreUtils;
import app.playlist.PlaylistHelper;
import app.ui.adapter.MusicMenuClickListener;
import mp3.music.download.player.music.search.drag_recycler.ItemTouchHelperAdapter;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.db.AppDatabase;

public final class PlaylistAdapter
      extends RecyclerView.Adapter<RecyclerView.ViewHolder>
      implements PopupMenu.OnMenuItemClickListener, ItemTouchHelperAdapter {

	/**
	 * Row index that onMenuItemClick acts on; it starts at 0.
	 */
	public int selectedPosition = 0;
	/**
	 * Color filter applied to each row's cover image.
	 */
	public int tintColor = 0xEA2700;
	public final FragmentActivity activity;
	/**
	 * Keys are adapter positions; a true value marks a row drawn as selected.
	 */
	public final SparseBooleanArray selection;
	/**
	 * Raw list whose elements are cast to PlaylistEntity.
	 */
	public final ArrayList items;

	public PlaylistAdapter(FragmentActivity activity, ArrayList items, SparseBooleanArray selection) {
		this.activity = activity;
		this.selection = selection;
		this.items = items;
	}

	@Override
	public final void onItemMove(int from, int to) {
      ArrayList items = this.items;
		// Ids and sort orders are read before the swap, while from and to still point at the
		// original entries.
		long fromID = ((PlaylistEntity) items.get(from)).id;
		long toID = ((PlaylistEntity) items.get(to)).id;
		int fromOrder = ((PlaylistEntity) items.get(from)).sortOrder;
		int toOrder = ((PlaylistEntity) items.get(to)).sortOrder;

		FragmentActivity activity = this.activity;
		// Each playlist takes the other's order: if from has order 5 and to has order 7, their
		// rows store 7 and 5.
		AppDatabase.getInstance(activity).playlistDao().updatePlaylistSortOrder(toOrder, fromID);
		AppDatabase.getInstance(activity).playlistDao().updatePlaylistSortOrder(fromOrder, toID);

		((PlaylistEntity) items.get(from)).sortOrder = toOrder;
		((PlaylistEntity) items.get(to)).sortOrder = fromOrder;

		// The list is swapped only after the entities are updated, so in-memory order matches the
		// new sort orders; notifyItemMoved then animates the row.
		Collections.swap(items, from, to);
		notifyItemMoved(from, to);
	}

	/**
	 * Swipes are off (DragCallback), so nothing is dismissed.
	 */
	@Override
	public final void onItemDismiss(int position) {
	}

	/**
	 * A dropped row is redrawn with the other rows.
	 */
	@Override
	public final void onDataChanged() {
		notifyDataSetChanged();
	}

	/**
	 * A null list shows zero rows.
	 */
	public final int getItemCount() {
      ArrayList items = this.items;
      if (items != null) {
         return items.size();
      }
      return 0;
	}

	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int itemPosition) {
		PlaylistViewHolder holder = (PlaylistViewHolder)viewHolder;
		SparseBooleanArray selection = this.selection;
		if (selection != null) {
			// Positions missing from the selection read as false.
			holder.itemView.setSelected(selection.get(itemPosition));
		}
		holder.coverView.setColorFilter(this.tintColor);
		ArrayList items = this.items;
		holder.titleView.setText(((PlaylistEntity) items.get(itemPosition)).playlistName);

		int songsCount = ((PlaylistEntity) items.get(itemPosition)).itemCount;
		TextView trackNoView = holder.trackNoView;
		// The track label is hidden when the playlist has no tracks.
		if (songsCount > 0) {
         trackNoView.setVisibility(View.VISIBLE);
			// A playlist with 12 tracks shows 12 followed by the localized word for tracks.
			trackNoView.setText(songsCount + " " + activity.getResources().getString(R.string.tracks));
		} else {
         trackNoView.setVisibility(View.GONE);
		}

      // Positions are never negative here, so the menu is always VISIBLE.
      boolean visible = itemPosition >= 0;
      int menuVisibility = visible ? View.VISIBLE : View.INVISIBLE;
      ImageView menuView = holder.menuView;
      menuView.setVisibility(menuVisibility);
      // Each bind installs a new menu listener that carries this position.
      menuView.setOnClickListener(new MusicMenuClickListener(this, itemPosition, 3));
	}

	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_playlist, parent, false);
		return new PlaylistViewHolder(itemView);
	}

	public final boolean onMenuItemClick(MenuItem menuItem) {

      ArrayList items = this.items;
      FragmentActivity activity = this.activity;
		try {
			// The array holds only the playlist id at selectedPosition, which getTracksOfPlaylists
			// expands into track ids.
			final long[] trackIDs = {
               ((PlaylistEntity) items.get(selectedPosition)).id
			};

			// Tracks are loaded before the item is checked, so delete and rename also run this
			// lookup.
			long[] playlistTracks = PlaylistHelper.getTracksOfPlaylists(activity, trackIDs);

			if (menuItem.getItemId() == R.id.action_play) {
				MediaStoreUtils.playAll(activity, playlistTracks, 0, false);
				return true;
			}

			if (menuItem.getItemId() == R.id.action_playnext) {
				MediaStoreUtils.addToPlaylist(activity, playlistTracks, 2);
				return true;
			}

			if (menuItem.getItemId() == R.id.action_addtoqueue) {
				MediaStoreUtils.addToPlaylist(activity, playlistTracks, 3);
				return true;
			}

			if (menuItem.getItemId() == R.id.action_send) {
				MediaStoreUtils.shareTracks(activity, playlistTracks);
				return true;
			}

			// Delete and rename act on the playlist id directly, not on its tracks.
			if (menuItem.getItemId() == R.id.action_delete) {
				PlaylistHelper.deletePlaylist(activity, ((PlaylistEntity) items.get(selectedPosition)).id);
				return true;
			}

			if (menuItem.getItemId() == R.id.action_rename) {
				PlaylistHelper.renamePlaylist(activity, ((PlaylistEntity) items.get(selectedPosition)).id, ((PlaylistEntity) items.get(selectedPosition)).playlistName);
				return true;
			}
			return false;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
