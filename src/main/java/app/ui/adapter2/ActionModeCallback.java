/*
 * Drives the contextual action bar for playlists multi-selected in AlbumFragment's list. Selected
 * adapter positions are mapped to playlist ids. Delete looks up the playlists' names through a
 * blocking Room query and asks for confirmation. Every other menu item resolves the playlists'
 * tracks and hands them to MediaStoreUtils. Ending the mode clears the shared selection and the
 * view model's action-mode handle.
 */
package app.ui.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import java.util.ArrayList;

import app.background.ActionModeFinisher;
import entity.PlaylistEntity;
import app.media.DialogClickListener;
import app.media.MediaStoreUtils;
import app.media.MultiActionClickListener;
import app.playlist.PlaylistHelper;
import app.playlist.db.PlaylistDao;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.db.AppDatabase;

public final class ActionModeCallback
		implements ActionMode.Callback {

	/**
	 * Source of the adapter, view model and context used by every callback.
	 */
	public final AlbumFragment fragment;

	public ActionModeCallback(AlbumFragment fragment) {
		this.fragment = fragment;
	}

	public final boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {

		AlbumFragment fragment = this.fragment;
		PlaylistAdapter playlistAdapter = fragment.adapter;

		long[] playlistIDs = null;
		// Selection keys are adapter positions into items; each is mapped to that row's playlist
		// id, so ids follow the ascending key order of the sparse array.
		SparseBooleanArray selection = playlistAdapter.selection;
		ArrayList playlists = playlistAdapter.items;

		// When items is null, playlistIDs stays null and later steps take their null path.
		if (playlists != null) {
			try {
				playlistIDs = new long[selection.size()];

				for (int i = 0; i < selection.size(); i++) {
					playlistIDs[i] = ((PlaylistEntity) playlists.get(selection.keyAt(i))).id;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

      if (menuItem.getItemId() == R.id.action_delete) {

         Context context = fragment.getContext();

         AlertDialog.Builder builder = new AlertDialog.Builder(context);
         builder.setTitle(R.string.delete);

			PlaylistDao dao = AppDatabase.getInstance(context).playlistDao();
			// Builds an IN clause with one placeholder per id, so three ids give IN(?,?,?); with
			// no id array a single placeholder is used and bound to NULL.
			StringBuilder queryBuilder = StringUtil.newStringBuilder();
			queryBuilder.append("SELECT playlistName FROM t_mu_plst WHERE id IN(");
			int argCount;
			if (playlistIDs == null) {
				argCount = 1;
			} else {
				argCount = playlistIDs.length;
			}
			StringUtil.appendPlaceholders(queryBuilder, argCount);
			// The query is taken from Room's pool, sized to argCount, and released in the finally
			// block below.
			RoomSQLiteQuery query = RoomSQLiteQuery.acquire(queryBuilder.append(")").toString(), argCount);
			if (playlistIDs == null) {
				query.bindNull(1);
			} else {
				// Room binding indexes start at 1, so argIndex begins there.
				int argIndex = 1;
				for (int i = 0; i < playlistIDs.length; i++) {
					query.bindLong(argIndex, playlistIDs[i]);
					argIndex++;
				}
			}
			RoomDatabase database = dao.database;
			// The query runs synchronously on the calling thread; Room first checks that no
			// suspending transaction is open.
			database.assertNotSuspendingTransaction();
			Cursor cursor = DBUtil.query(database, query, false, null);
			String[] playlistNames;
			try {
				// The array is sized from the row count, so names follow cursor order, and a NULL
				// name is kept as null.
				playlistNames = new String[cursor.getCount()];
				int row = 0;
				while (cursor.moveToNext()) {
					playlistNames[row] = cursor.isNull(0) ? null : cursor.getString(0);
					row++;
				}
			} finally {
				// The cursor is closed and the query released even if reading fails.
				cursor.close();
				query.release();
			}

			StringBuilder sb = new StringBuilder();

         // The message numbers names from 1, one per line, so two playlists read as 1. first name,
         // then 2. second name.
         int cnt = 1;

			for (String name : playlistNames) {
				sb.append(cnt + ". ");
				sb.append(name);
				sb.append("\n");
				cnt++;
			}

			builder.setMessage(sb.toString());

         String string = context.getString(R.string.delete);
         // The positive button passes the selected ids, not the names, to
         // MultiActionClickListener; cancel uses DialogClickListener.
         builder.setPositiveButton(
               string,
               new MultiActionClickListener(context, playlistIDs, 3));

			builder.setNegativeButton(
               android.R.string.cancel,
               new DialogClickListener(9));

			builder.show();

			// The mode is finished right after show(), without waiting for the user's answer; the
			// button listener already holds the ids.
			if (mode != null) {
				mode.finish();
			}
			return true;
		}

		// For any other item, the tracks of all selected playlists are resolved and run with the
		// menu item's id, with ActionModeFinisher handed along as the callback.
		long[] trackIDs = PlaylistHelper.getTracksOfPlaylists(fragment.getContext(), playlistIDs);
      MediaStoreUtils.runWithCallback(
            menuItem.getItemId(),
            fragment.getContext(),
            new ActionModeFinisher(mode, 2),
            trackIDs);

		if (mode != null) {
			mode.finish();
		}

		return true;
	}

	/**
	 * Returning true lets the action mode start with the inflated menu.
	 */
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.menu_mode_frag_alb, menu);
		return true;
	}

	public final void onDestroyActionMode(ActionMode mode) {

      AlbumFragment fragment = this.fragment;

		// Clearing this handle lets ItemClickListener start a new mode on the next long press,
		// because it refuses while a mode is set.
		fragment.viewModel.actionMode = null;

		PlaylistAdapter adapter = fragment.adapter;
		if (adapter != null) {
			SparseBooleanArray selection = adapter.selection;
			if (selection != null) {
				// Each selected row is scheduled for rebind before the clear below; binding runs
				// later, so those rows are drawn as unselected.
				for (int i = 0; i < selection.size(); i++) {
					int selected = selection.keyAt(i);
					adapter.notifyItemChanged(selected);
				}
			}
			selection.clear();
		}
	}

	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the menu was not changed.
		return false;
	}
}
