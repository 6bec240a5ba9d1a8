package songs;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aby.slidinguu.panel.ClickHandler;
import app.ads.OnItemClickListener;
import app.ads.OnItemLongClickListener;
import app.ads.RecyclerHelper;
import app.album3.AlbumViewModel;
import app.background.ActionModeFinisher;
import app.background.BackKeyListener;
import app.background.ConfigHolder;
import app.background.SortMenuProvider;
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
 * The Songs tab (library tab type 2): every song, loaded by BackgroundTask kind 11. A tap plays
 * from the row, "shuffle all" plays from a random row, ⋮ gives the song actions (ConfigHolder 3),
 * a long press starts multi-select; sorting comes from SortMenuProvider 2.
 */
public class SongsFragment extends BaseFragment implements ItemMenuCallback, OnItemClickListener, OnItemLongClickListener, ActionMode.Callback {
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public SongListAdapter adapter;
    public AlbumViewModel viewModel;
    public BackgroundTask loadTask;

    public final void reload() {
        if (loadTask != null && loadTask.status != 3) {
            loadTask.cancelled = true;
        }
        loadTask = new BackgroundTask(11, this);
        loadTask.execute((Object[]) null);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        viewModel = new ViewModelProvider(this).get(AlbumViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_songs, container, false);
        recyclerView = view.findViewById(R.id.rv);
        progressBar = view.findViewById(R.id.progressBar2);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SongListAdapter(getActivity(), viewModel.cursor, viewModel.selectedPositions);
        adapter.menuCallback = this;
        adapter.themeColor = MyApplication.themeColor;
        recyclerView.setAdapter(adapter);
        RecyclerHelper.obtain(recyclerView).itemClickListener = this;
        RecyclerHelper.obtain(recyclerView).itemLongClickListener = this;
        view.findViewById(R.id.txt_shuffle).setOnClickListener(new ClickHandler(1, this));
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new BackKeyListener(this, 7));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!loadState.loaded) {
            reload();
        }
        if (viewModel.actionMode != null) {
            viewModel.actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            AppUtils.applyActionBarBackground(getActivity());
        }
        if (getActivity() != null) {
            getActivity().addMenuProvider(new SortMenuProvider(this, 2), getViewLifecycleOwner(), Lifecycle.State.RESUMED);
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
        if (message == null || !AppUtils.isPlayingState(loadTask)) {
            return;
        }
        if (message.equals("filedel")) {
            reload();
        } else if (message.equals("thmclr") && adapter != null) {
            adapter.themeColor = MyApplication.themeColor;
            adapter.notifyDataSetChanged();
        }
    }

    private void toggleSelection(int position) {
        if (viewModel.selectedPositions.contains(position)) {
            viewModel.selectedPositions.remove((Integer) position);
        } else {
            viewModel.selectedPositions.add(position);
        }
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onItemClick(int position, View view) {
        if (viewModel.actionMode != null) {
            toggleSelection(position);
        } else if (viewModel.cursor != null) {
            new Handler().post(new CursorTask(this, viewModel.cursor, position, 3));
        }
    }

    @Override
    public boolean onItemLongClick(int position, View view) {
        if (viewModel.actionMode != null) {
            return false;
        }
        viewModel.actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        toggleSelection(position);
        AppUtils.applyActionBarBackground(getActivity());
        return true;
    }

    @Override
    public void onMenuButtonClick(int position, View view) {
        Cursor cursor = adapter.cursor;
        if (cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        PopupMenuHelper popup = new PopupMenuHelper(getContext(), view, R.menu.menu_context_songs);
        popup.itemListener = new ConfigHolder(3, this, new long[]{cursor.getLong(cursor.getColumnIndexOrThrow("_id"))});
        popup.show();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.action_mode_fragments, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_modecancel) {
            mode.finish();
        } else if (viewModel.cursor != null) {
            MediaStoreUtils.runWithCallback(item.getItemId(), getActivity(), new ActionModeFinisher(mode, 1),
                    MediaStoreUtils.getSongIdsAtPositions(viewModel.cursor, viewModel.selectedPositions));
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        viewModel.actionMode = null;
        viewModel.selectedPositions.clear();
        adapter.notifyDataSetChanged();
    }
}
