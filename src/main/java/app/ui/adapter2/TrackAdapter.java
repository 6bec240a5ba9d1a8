/*
 * Lists the tracks of one playlist with drag handles, album art and a popup menu on each row.
 * Reordering swaps the sort orders of playlist entries in the database and in memory. Removal
 * deletes the entry in a Room transaction and announces the change on EventBus rather than editing
 * the list. The other menu actions use the row's songId, while ordering uses the entry's own id.
 */
package app.ui.adapter2;

import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;

import entity.SongEntity;
import org.greenrobot.eventbus.EventBus;
import artwork.AlbumArtLoader;
import app.media.MediaStoreUtils;
import app.playlist.PlaylistHelper;
import app.playlist.db.PlaylistDao;
import app.ui.adapter.MusicMenuClickListener;
import mp3.music.download.player.music.search.drag_recycler.ItemTouchHelperAdapter;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.db.AppDatabase;

public final class TrackAdapter
      extends RecyclerView.Adapter<RecyclerView.ViewHolder>
      implements PopupMenu.OnMenuItemClickListener, ItemTouchHelperAdapter {

	public int selectedPosition = 0;
	public int tintColor = 0xEA2700;
	/**
	 * Fragment whose touchHelper starts drags from row handles.
	 */
	public final PlaylistFragment listener;
	public final FragmentActivity activity;
	/**
	 * Default shared preferences, passed to the album art loader on every bind.
	 */
	public final SharedPreferences preferences;
	public final SparseBooleanArray selection;
	public final ArrayList tracks;

	public TrackAdapter(FragmentActivity activity,
					  SparseBooleanArray selection,
					  ArrayList tracks,
					  PlaylistFragment listener) {
		this.listener = listener;
		this.activity = activity;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		this.selection = selection;
		this.tracks = tracks;
	}

	@Override
	public final void onDataChanged() {
		// Refresh failures are only logged.
		try {
			notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Swipes are off (DragCallback), so nothing is dismissed.
	 */
	@Override
	public final void onItemDismiss(int position) {
	}

	@Override
	public final void onItemMove(int from, int to) {
      ArrayList tracks = this.tracks;
		// Sort orders belong to playlist entries keyed by id, not by songId.
		long fromID = ((SongEntity) tracks.get(from)).id;
		long toID = ((SongEntity) tracks.get(to)).id;
		int fromOrder = ((SongEntity) tracks.get(from)).sortOrder;
		int toOrder = ((SongEntity) tracks.get(to)).sortOrder;

		FragmentActivity activity = this.activity;
		// Each entry takes the other's order, and the in-memory values are updated to match before
		// the list is swapped.
		AppDatabase.getInstance(activity).playlistDao().updateDetailSortOrder(toOrder, fromID);
		AppDatabase.getInstance(activity).playlistDao().updateDetailSortOrder(fromOrder, toID);

		((SongEntity) tracks.get(from)).sortOrder = toOrder;
		((SongEntity) tracks.get(to)).sortOrder = fromOrder;

		Collections.swap(tracks, from, to);
		notifyItemMoved(from, to);
	}


	public final int getItemCount() {
      ArrayList tracks = this.tracks;
		// A null list shows zero rows.
		if (tracks != null) {
			return tracks.size();
		}
		return 0;
	}

	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int itemPosition) {
		final TrackViewHolder holder = (TrackViewHolder)viewHolder;
		SparseBooleanArray selection = this.selection;
		if (selection != null) {
			holder.itemView.setSelected(selection.get(itemPosition));
		}

		holder.titleView.setText(((SongEntity) tracks.get(itemPosition)).title);
		// Duration is stored in milliseconds and formatted in whole seconds, so 215400 becomes
		// 215.
		long duration = ((SongEntity) tracks.get(itemPosition)).duration / 1000L;
		String durationStr = MediaStoreUtils.formatDuration(activity, duration);
		holder.subtitleView.setText(durationStr);

      // The album art content URI is formed by appending the albumId.
      AlbumArtLoader.getInstance().load(
            preferences,
            ((SongEntity) tracks.get(itemPosition)).albumId,
            "content://media/external/audio/albumart/" + ((SongEntity) tracks.get(itemPosition)).albumId,
            holder.thumbView
      );

		holder.thumbBgView.setColorFilter(tintColor);

		// New listeners are installed on every bind so they capture the current position.
		MusicMenuClickListener clickListener = new MusicMenuClickListener(this, itemPosition, 4);

		holder.menuView.setOnClickListener(clickListener);
		View.OnTouchListener touchListener = new DragTouchListener(this, holder);

		// Pressing the handle starts a drag through DragTouchListener.
		holder.dragHandleView.setOnTouchListener(touchListener);
	}

	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dragdrop_item, parent, false);
		return new TrackViewHolder(itemView);
	}

	public final boolean onMenuItemClick(MenuItem menuItem) {

      int itemIndex = selectedPosition;
      ArrayList tracks = this.tracks;
      FragmentActivity activity = this.activity;
      // songId is read before dispatch, so a selectedPosition outside tracks throws here for every
      // item; this method does not catch it.
      long songID = ((SongEntity) tracks.get(itemIndex)).songId;

		if (menuItem.getItemId() == R.id.action_play) {
			// Most actions wrap the single songId in a one-element array.
			long[] trackIDs = {
					songID
			};

			MediaStoreUtils.playAll(activity, trackIDs, 0, false);
			return true;
		}

		if (menuItem.getItemId() == R.id.action_playnext) {
			long[] trackIDs = {
					songID
			};

			MediaStoreUtils.addToPlaylist(activity, trackIDs, 2);
			return true;
		}

		if (menuItem.getItemId() == R.id.action_addtoqueue) {
			long[] trackIDs = {
					songID
			};

			MediaStoreUtils.addToPlaylist(activity, trackIDs, 3);
			return true;
		}

		if (menuItem.getItemId() == R.id.action_remove) {
			// Removal deletes the entry object itself, not the song.
			SongEntity entity = ((SongEntity) tracks.get(selectedPosition));
			PlaylistDao dao = AppDatabase.getInstance(activity).playlistDao();
			RoomDatabase database = dao.database;
			database.assertNotSuspendingTransaction();
			// setTransactionSuccessful runs before endTransaction to commit the delete; if handle
			// throws, endTransaction ends without it and the change rolls back.
			database.beginTransaction();
			try {
				dao.deleteDetailAdapter.handle(entity);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
			// The list is not edited here; subscribers on the default EventBus react to this
			// string event.
			EventBus.getDefault().post("playslschnged");
			return true;
		}

		if (menuItem.getItemId() == R.id.action_addtoplaylist) {
			long[] trackIDs = {
					songID
			};

			PlaylistHelper.showAddDialog(activity, trackIDs);
			return true;
		}

		if (menuItem.getItemId() == R.id.action_send) {
			long[] trackIDs = {
					songID
			};

			MediaStoreUtils.shareTracks(activity, trackIDs);
			return true;
		}

		if (menuItem.getItemId() == R.id.action_delete) {
			long[] trackIDs = {
					songID
			};

			// Delete goes through startAudioAccess with the song id.
			MediaStoreUtils.startAudioAccess(activity, trackIDs);
			return true;
		}

		// Editor, ringtone, details and search take the bare songId.
		if (menuItem.getItemId() == R.id.action_cut) {
			MediaStoreUtils.openAudioEditor(activity, songID);
			return true;
		}

		if (menuItem.getItemId() == R.id.action_ringtone) {
			MediaStoreUtils.setRingtone(activity, songID);
			return true;
		}

		if (menuItem.getItemId() == R.id.action_details) {
			MediaStoreUtils.showFileInfo(activity, songID, false);
			return true;
		}

		if (menuItem.getItemId() == R.id.action_search) {
			MediaStoreUtils.searchSong(activity, songID, 103);
			return true;
		}
		// Unmatched items are left unhandled.
		return false;
	}
}
