/*
 * Shows a list of songs in a RecyclerView. The cursor is loaded by a background task, and the
 * cursor, the selected positions and any active selection mode are kept in an AlbumViewModel so
 * they outlive the view. Taps and long presses reach the fragment through ItemClickListener and
 * ItemLongClickListener, which call toggleSelection while selection mode is active. The per-row
 * menu button opens a song context menu for that row's id. Events posted on the main thread either
 * reload the list after a file is deleted or renamed, or refresh the theme colour. Each time a new
 * load starts, any earlier task whose status is not 3 is flagged cancelled first.
 */
package app.album3;

import background.BackgroundTask;
import app.background.BackKeyListener;
import app.background.ConfigHolder;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.AppUtils;

import popup.PopupMenuHelper;

import app.ui.adapter.ItemMenuCallback;
import app.ui.adapter.SongListAdapter;

import app.ads.RecyclerHelper;

import app.base.BaseFragment;

import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumFragment extends BaseFragment implements ItemMenuCallback {
    /**
     * Current loader. It is replaced on each reload, and it is flagged and dropped on destroy
     * unless its status is 3.
     */
    public BackgroundTask loadTask;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public SongListAdapter adapter;
    public AlbumViewModel viewModel;
    /**
     * One instance serves every selection mode this fragment starts, both on a long press and when
     * the mode is restored in onViewCreated.
     */
    public final SelectionActionCallback actionModeCallback = new SelectionActionCallback(this);

    /**
     * Flips position n in the shared selection list. A value that is present is removed and an
     * absent one is appended, so a position never appears twice. The Integer cast makes remove
     * match by value rather than treat n as an index: for the list [4, 7] and n = 7 the result is
     * [4], with no index error.
     */
    public static void toggleSelection(AlbumFragment fragment, int n) {
        if (fragment.viewModel.selectedPositions.contains(n)) {
            fragment.viewModel.selectedPositions.remove((Integer) n);
        } else {
            fragment.viewModel.selectedPositions.add((Integer) n);
        }
    }

    @Override
    public void onMenuButtonClick(int position, View view) {
        // Reads the cursor the adapter holds now, not the view model's, and stops when there is
        // none or it has no rows.
        Cursor cursor = ((SongListAdapter) recyclerView.getAdapter()).cursor;
        if (cursor == null)
            return;
        if (cursor.getCount() < 1)
            return;
        long id;
        try {
            // Any exception while moving to the row or reading its _id column ends the call
            // without showing a menu.
            cursor.moveToPosition(position);
            id = cursor.getLong(cursor.getColumnIndex("_id"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The context menu acts on exactly one song: the row at position 2 with _id 815 gives
        // {815}.
        long[] songIds = new long[]{id};
        PopupMenuHelper popup = new PopupMenuHelper(getContext(), view, R.menu.menu_context_songs);
        popup.itemListener = new ConfigHolder(13, this, songIds);
        popup.show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The view model is scoped to this fragment, so the same cursor and selection come back
        // after the view is rebuilt.
        viewModel = new ViewModelProvider(this)
                .get(AlbumViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_album, viewGroup, false);

        recyclerView = view.findViewById(R.id.rv);
        progressBar = view.findViewById(R.id.progressBar2);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter shares the view model's selection list. Toggles made in the listeners
        // therefore show once the row is rebound through notifyItemChanged.
        adapter = new SongListAdapter(getActivity(), viewModel.cursor, viewModel.selectedPositions);
        adapter.menuCallback = this;
        final int themeColor = MyApplication.themeColor;
        if (adapter.themeColor != themeColor) {
            adapter.themeColor = themeColor;
        }
        recyclerView.setAdapter(adapter);

        RecyclerHelper.obtain(recyclerView).itemClickListener = new ItemClickListener(this);

        RecyclerHelper.obtain(recyclerView).itemLongClickListener = new ItemLongClickListener(this);

        // The view takes focus so that its key listener receives back presses while it is shown.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new BackKeyListener(this, 5));
        return view;
    }

    @Override
    public void onDestroy() {
        // Flags an unfinished load as cancelled and drops the reference before the fragment goes
        // away. A task whose status is 3 is left as it is.
        if (this.loadTask != null) {
            if (this.loadTask.status != 3) {
                this.loadTask.cancelled = true;
                loadTask = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Same cancellation as in onDestroy, run earlier when only the view is torn down.
        if (this.loadTask != null) {
            if (this.loadTask.status != 3) {
                this.loadTask.cancelled = true;
                loadTask = null;
            }
        }
        super.onDestroyView();
    }

    /**
     * EventBus delivers these string messages on the main thread, so the adapter updates below run
     * on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        if (message == null)
            return;
        // Every message is ignored unless AppUtils.isPlayingState reports true for the current
        // load task.
        if (!AppUtils.isPlayingState(this.loadTask)) {
            return;
        }
        // After a file deletion or rename, the old load is flagged cancelled and a new load starts.
        if (message.equals("filedel") || message.equals("fileren")) {
            if (this.loadTask != null) {
                if (this.loadTask.status != 3) {
                    this.loadTask.cancelled = true;
                }
            }
            this.loadTask = new BackgroundTask(9, this);
            this.loadTask.execute(null);
        } else if (message.equals("thmclr")) {
            SongListAdapter adapter = this.adapter;
            if (adapter != null) {
                final int themeColor = MyApplication.themeColor;
                if (adapter.themeColor != themeColor) {
                    adapter.themeColor = themeColor;
                }
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads only while loadState.loaded is false. Any earlier task is flagged cancelled
        // first.
        if (!loadState.loaded) {
            if (this.loadTask != null) {
                if (this.loadTask.status != 3) {
                    this.loadTask.cancelled = true;
                }
            }
            this.loadTask = new BackgroundTask(9, this);
            this.loadTask.execute(null);
        }
        // A non-null actionMode is still held by the view model after the view is rebuilt. It is
        // replaced with a newly started mode so the selection bar appears again over the current
        // activity.
        if (viewModel.actionMode != null) {
            viewModel.actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
            AppUtils.applyActionBarBackground(getActivity());
        }
    }
}
