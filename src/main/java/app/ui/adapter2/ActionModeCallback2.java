/*
 * Drives the contextual action bar for PlaylistFragment's track list, turning the adapter's
 * selected positions into either a playlist removal or a media action. A long click in
 * SelectionClickListener starts this mode. onActionItemClicked reads each selected key from
 * adapter.selection and looks up the SongEntity at that index in adapter.tracks.
 * onDestroyActionMode clears viewModel.actionMode and the selection so the next long click can
 * start a fresh mode.
 */
package app.ui.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;

import java.util.ArrayList;

import app.background.ActionModeFinisher;
import app.media.MediaStoreUtils;
import app.playlist.db.PlaylistDao;
import entity.SongEntity;
import org.greenrobot.eventbus.EventBus;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.db.AppDatabase;

public final class ActionModeCallback2 implements ActionMode.Callback {

    @NonNull
    public final PlaylistFragment fragment;

    public ActionModeCallback2(@NonNull PlaylistFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_mode_playlist_det, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_remove) {

            PlaylistDao dao = AppDatabase.getInstance(fragment.getContext()).playlistDao();
            TrackAdapter adapter = fragment.adapter;
            // Keys of a SparseBooleanArray come back in ascending order, so a selection holding 2
            // and 5 yields tracks.get(2) then tracks.get(5). If a lookup or cast throws, the
            // exception is printed and the items already gathered are still deleted.
            ArrayList<SongEntity> removeItems = new ArrayList<>();
            if (adapter.tracks != null && adapter.selection != null) {
                try {
                    for (int i = 0; i < adapter.selection.size(); i++) {
                        int k = adapter.selection.keyAt(i);
                        removeItems.add((SongEntity) adapter.tracks.get(k));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            dao.deleteDetails(removeItems);
            // PlaylistFragment.onMessageEvent answers this tag by calling reload(), so the list is
            // read again after the delete.
            EventBus.getDefault().post("playslschnged");

            if (mode != null) mode.finish();

            return true;
        } else {

            // Any other menu item passes its id on with the song ids of the selection. The list
            // stays null when tracks or selection is null, and if the loop throws partway, the
            // slots not yet filled keep the default 0.
            long[] list = null;
            TrackAdapter adapter = fragment.adapter;
            if (adapter.tracks != null && adapter.selection != null) {
                try {
                    list = new long[adapter.selection.size()];
                    for (int i = 0; i < adapter.selection.size(); i++) {
                        int k = adapter.selection.keyAt(i);
                        list[i] = ((SongEntity) adapter.tracks.get(k)).songId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Context context = fragment.getContext();
            MediaStoreUtils.runWithCallback(item.getItemId(), context, new ActionModeFinisher(
                            mode, 2
                    )
                    , list);
            if (mode != null) mode.finish();
            return true;
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing this lets SelectionClickListener start a new mode on the next long click.
        fragment.viewModel.actionMode = null;
        if (fragment.adapter != null) {
            fragment.adapter.selection.clear();
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
