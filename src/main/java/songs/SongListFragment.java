/*
 * Shared base of song lists: a subclass passes its view-model class and three kind numbers, then
 * calls bindList from onCreateView. The cursor, the selected positions and the action mode live in
 * the view model, so they survive the view being rebuilt; onViewCreated loads once and restarts an
 * open action mode. A tap toggles selection while the action mode is open, and otherwise posts a
 * CursorTask. A long press opens the action mode and selects its row, and closing the action mode
 * clears the selection.
 */
package songs;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.OnItemClickListener;
import app.ads.OnItemLongClickListener;
import app.ads.RecyclerHelper;
import app.album3.AlbumViewModel;
import app.background.ActionModeFinisher;
import app.background.BackKeyListener;
import app.background.ConfigHolder;
import app.base.BaseFragment;
import app.media.AppUtils;
import app.media.MediaStoreUtils;
import app.task.CursorTask;
import app.ui.adapter.ItemMenuCallback;
import app.ui.adapter.SongListAdapter;
import background.BackgroundTask;
import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;
import popup.PopupMenuHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A list of songs (SongsFragment, browser.BrowserFragment), loaded by BackgroundTask kind loadKind.
 * A tap plays from the row (CursorTask kind playKind), ⋮ gives the song actions (ConfigHolder
 * menuKind), a long press starts multi-select.
 */
public abstract class SongListFragment<S extends AlbumViewModel> extends BaseFragment implements ItemMenuCallback, OnItemClickListener, OnItemLongClickListener, ActionMode.Callback {
    public RecyclerView recyclerView;
    public SongListAdapter adapter;
    public S state;
    /**
     * The most recent load; a new reload flags the one before it as cancelled.
     */
    public BackgroundTask loadTask;
    private final Class<S> stateClass;
    private final int loadKind;
    private final int playKind;
    private final int menuKind;

    protected SongListFragment(Class<S> stateClass, int loadKind, int playKind, int menuKind) {
        this.stateClass = stateClass;
        this.loadKind = loadKind;
        this.playKind = playKind;
        this.menuKind = menuKind;
    }

    public final void reload() {
        // Any earlier task whose status is not 3 is only flagged through its cancelled field
        // before a new task replaces it.
        if (loadTask != null && loadTask.status != 3) {
            loadTask.cancelled = true;
        }
        loadTask = new BackgroundTask(loadKind, this);
        loadTask.execute((Object[]) null);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Scoped to this fragment, so the same model comes back when the view is recreated.
        state = new ViewModelProvider(this).get(stateClass);
    }

    /** Binds the list (R.id.rv) of the inflated view and hands Back to BackKeyListener backKind. */
    protected final View bindList(View view, int backKind) {
        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the view model's own selectedPositions list, so toggles made here show
        // up when rows are rebound.
        adapter = new SongListAdapter(getActivity(), state.cursor, state.selectedPositions);
        adapter.menuCallback = this;
        adapter.themeColor = MyApplication.themeColor;
        recyclerView.setAdapter(adapter);
        RecyclerHelper.obtain(recyclerView).itemClickListener = this;
        RecyclerHelper.obtain(recyclerView).itemLongClickListener = this;
        // The view has to hold focus for its key listener to receive Back.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new BackKeyListener(this, backKind));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The data is loaded only if loadState says it has not been loaded yet.
        if (!loadState.loaded) {
            reload();
        }
        if (state.actionMode != null) {
            // A non-null actionMode here is left over from the previous view; a new action mode
            // replaces it, and selectedPositions is kept as it was.
            state.actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            AppUtils.applyActionBarBackground(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        if (loadTask != null && loadTask.status != 3) {
            loadTask.cancelled = true;
            loadTask = null;
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        // Events are ignored unless AppUtils.isPlayingState accepts the current loadTask.
        if (message == null || !AppUtils.isPlayingState(loadTask)) {
            return;
        }
        if (message.equals("filedel") || message.equals("fileren")) {
            reload();
        } else if (message.equals("thmclr") && adapter != null) {
            adapter.themeColor = MyApplication.themeColor;
            adapter.notifyDataSetChanged();
        }
    }

    private void toggleSelection(int position) {
        if (state.selectedPositions.contains(position)) {
            // The cast picks remove(Object), so position 5 removes the value 5 and not the sixth
            // entry.
            state.selectedPositions.remove((Integer) position);
        } else {
            state.selectedPositions.add(position);
        }
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onItemClick(int position, View view) {
        if (state.actionMode != null) {
            toggleSelection(position);
        } else if (state.cursor != null) {
            new Handler().post(new CursorTask(this, state.cursor, position, playKind));
        }
    }

    @Override
    public boolean onItemLongClick(int position, View view) {
        if (state.actionMode != null) {
            // Returning false leaves the long press unconsumed while a selection is already open.
            return false;
        }
        state.actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        toggleSelection(position);
        AppUtils.applyActionBarBackground(getActivity());
        return true;
    }

    @Override
    public void onMenuButtonClick(int position, View view) {
        Cursor cursor = adapter.cursor;
        // If the position is out of range for the cursor, no menu is shown.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        PopupMenuHelper popup = new PopupMenuHelper(getContext(), view, R.menu.menu_context_songs);
        // The row's "_id" is passed on as a one-element array.
        popup.itemListener = new ConfigHolder(menuKind, this, new long[]{cursor.getLong(cursor.getColumnIndexOrThrow("_id"))});
        popup.show();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.action_mode_fragments, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False: the menu does not change after onCreateActionMode.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_modecancel) {
            mode.finish();
        } else if (state.cursor != null) {
            // The selected positions are turned into song ids through the cursor before the chosen
            // action runs.
            MediaStoreUtils.runWithCallback(item.getItemId(), getActivity(), new ActionModeFinisher(mode, 1),
                    MediaStoreUtils.getSongIdsAtPositions(state.cursor, state.selectedPositions));
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing these keeps onViewCreated from reopening the action mode, and the full refresh
        // removes the selection marks from every row.
        state.actionMode = null;
        state.selectedPositions.clear();
        adapter.notifyDataSetChanged();
    }
}
