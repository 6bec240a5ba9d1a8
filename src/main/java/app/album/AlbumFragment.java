/*
 * Shows the album's songs in a RecyclerView. The cursor, the selected positions and the action
 * mode live in AlbumSelectionViewModel, so they survive view recreation. A BackgroundTask built
 * with this fragment loads the data when the view is created and reloads it on file delete or
 * rename events. The task is cancelled when either the view or the fragment is destroyed. Taps,
 * long presses and per-row menu buttons each go to their own listener object, and a long press
 * starts an action mode that is restarted after recreation.
 */
package app.album;

import app.background.BackKeyListener;
import background.BackgroundTask;
import app.background.ConfigHolder;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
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

import app.ui.adapter.SongListAdapter;
import app.ui.adapter.ItemMenuCallback;

import app.base.BaseFragment;

import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ads.RecyclerHelper;

public class AlbumFragment extends BaseFragment implements ItemMenuCallback {

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public SongListAdapter adapter;
    public BackgroundTask loadTask;
    public AlbumSelectionViewModel viewModel;

    public final AlbumActionModeCallback actionModeCallback =
            new AlbumActionModeCallback(this);

    /**
     * The Integer casts make remove drop the value rather than the element at that index; for
     * example, with positions [2, 5], toggling 5 leaves [2], and toggling 7 gives [2, 5, 7].
     */
    public static void toggleSelection(AlbumFragment fragment, int position) {
        if (fragment.viewModel.selectedIds.contains(position)) {
            fragment.viewModel.selectedIds.remove(((Integer) position));
        } else {
            fragment.viewModel.selectedIds.add(((Integer) position));
        }
    }

    @Override
    public final void onMenuButtonClick(int position, View anchorView) {
        final Cursor cursor = viewModel.cursor;
        // A missing or empty cursor leaves nothing to act on, so no menu is shown.
        if (cursor == null || cursor.getCount() < 1) return;

        long songId;
        // A stale position or a missing _ID column throws inside this block, and the click is then
        // dropped without a popup.
        try {
            cursor.moveToPosition(position);
            int articleColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            songId = cursor.getLong(articleColumn);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The popup acts on a one-element id array, the same long[] form that the action mode
        // passes for a multi-selection.
        long[] songIds = new long[]{songId};
        PopupMenuHelper popupMenu = new PopupMenuHelper(getContext(), anchorView, R.menu.menu_context_songs);
        popupMenu.itemListener = new ConfigHolder(8, this, songIds);
        popupMenu.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider is scoped to this fragment, so the same view model instance is returned
        // after the view is recreated.
        this.viewModel = new ViewModelProvider(this).get(AlbumSelectionViewModel.class);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);

        this.recyclerView = view.findViewById(R.id.rv);
        this.progressBar = view.findViewById(R.id.progressBar2);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter gets the view model's cursor, which can still be null before the first load,
        // along with the selection list that the listeners toggle.
        this.adapter = new SongListAdapter(getActivity(), this.viewModel.cursor, this.viewModel.selectedIds);
        this.adapter.menuCallback = this;

        if (this.adapter.themeColor != MyApplication.themeColor) {
            this.adapter.themeColor = MyApplication.themeColor;
        }

        this.recyclerView.setAdapter(this.adapter);

        RecyclerHelper.obtain(this.recyclerView).itemClickListener = new AlbumItemClickListener(this);
        RecyclerHelper.obtain(this.recyclerView).itemLongClickListener = new AlbumItemLongClickListener(this);

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Focus in touch mode lets the root view receive key events, which the back-key listener
        // needs.
        view.setOnKeyListener(new BackKeyListener(this, 3));

        return view;
    }

    @Override
    public final void onDestroy() {
        // Both onDestroyView and onDestroy cancel the task, because the view can be destroyed
        // while the fragment lives on; the later call then finds loadTask null.
        if (this.loadTask != null && this.loadTask.status != 3) {
            this.loadTask.cancelled = true;
            this.loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        if (this.loadTask != null && this.loadTask.status != 3) {
            this.loadTask.cancelled = true;
            this.loadTask = null;
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        if (message == null) return;
        if (!AppUtils.isPlayingState(this.loadTask)) return;

        if (message.equals("filedel") || message.equals("fileren")) {
            // A load still in progress is flagged cancelled before a fresh task replaces it, so
            // only the newest load stays referenced.
            if (this.loadTask != null && this.loadTask.status != 3) {
                this.loadTask.cancelled = true;
            }
            this.loadTask = new BackgroundTask(4, this);
            this.loadTask.execute(null);
        } else if (message.equals("thmclr")) {
            if (adapter != null && adapter.themeColor != MyApplication.themeColor) {
                adapter.themeColor = MyApplication.themeColor;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // No load starts while loadState.loaded is set.
        if (!loadState.loaded) {
            if (this.loadTask != null && this.loadTask.status != 3) {
                this.loadTask.cancelled = true;
            }
            this.loadTask = new BackgroundTask(4, this);
            this.loadTask.execute(null);
        }

        // restore the action mode kept by the view model
        if (this.viewModel.actionMode != null) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            // The stored ActionMode belongs to the earlier view, so a new one is started with the
            // same callback and its reference replaces the old one.
            this.viewModel.actionMode = activity.startSupportActionMode(actionModeCallback);
            AppUtils.applyActionBarBackground(getActivity());
        }
    }
}
