/*
 * Shows the playback queue in a drag-sortable list fed by a song cursor adapter. Loading runs as a
 * BackgroundTask held in loadTask; each reload flags the previous unfinished task cancelled, as do
 * view and fragment destruction. Event bus strings either reload the queue or only redraw rows.
 * Action mode state lives in QueueViewModel, so an open mode is restarted after the view is
 * rebuilt, and the listeners and callback reach back through this fragment's public fields.
 */
package app.ui.queue;

import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuHost;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import app.base.BaseFragment;

import app.background.BackKeyListener;
import background.BackgroundTask;
import app.background.SortMenuProvider;
import app.media.AppUtils;
import app.ui.adapter.SongCursorAdapter;

import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.drag.DragSortListView;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import app.drag.DragController;

public class QueueFragment extends BaseFragment  {

    public DragSortListView listView;
    public SongCursorAdapter adapter;
    public QueueViewModel viewModel;
    public BackgroundTask loadTask;
    public final String[] projection = {
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.TITLE,
        MediaStore.Audio.Media.ARTIST, 
        MediaStore.Audio.Media.ALBUM_ID,
        MediaStore.Audio.Media.DURATION
    };
    public boolean sortEnabled = true;
    /**
     * One callback instance serves both the long-click listener and the restart in onViewCreated.
     */
    public final QueueActionModeCallback actionModeCallback = new QueueActionModeCallback(this);

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, the view model outlives view recreation, keeping the cursor and
        // action mode.
        viewModel = new ViewModelProvider(this).get(QueueViewModel.class);
    }

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drapdrop, container, false);
        listView = rootView.findViewById(R.id.drag_sort_list_view);
        // Empty column arrays bind nothing directly; the adapter takes the view model's cursor and
        // checked items.
        adapter = new SongCursorAdapter(getContext(), viewModel.cursor, new String[0], new int[0],
            viewModel.checkedItems);
        final int color = MyApplication.accentColor;
        if (adapter.accentColor != color) adapter.accentColor = color;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new QueueItemClickListener(this));
        listView.setOnItemLongClickListener(new QueueItemLongClickListener(this));
        listView.dropListener = new QueueDropListener(this);
        // Rows drag by their icon, with sorting on and removal off.
        DragController controller = new DragController(listView, 0, 0, 1, 0, 0);
        controller.dragHandleId = R.id.icon;
        controller.removeEnabled = false;
        controller.sortEnabled = true;
        controller.dragInitMode = 1;
        listView.dragController = controller;
        listView.setOnTouchListener(controller);
        listView.dragEnabled = true;
        listView.setDivider(null);
        // The root view must hold focus to receive the key events the back-key listener handles.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new BackKeyListener(this, 4));
        return rootView;
    }

    @Override public final void onDestroy() {
        BackgroundTask task = loadTask;
        if (task != null && task.status != 3) {
            task.cancelled = true;
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override public final void onDestroyView() {
        BackgroundTask task = loadTask;
        // Same step as onDestroy; whichever runs first clears an unfinished task, so the later
        // call finds nothing to cancel.
        if (task != null && task.status != 3) {
            task.cancelled = true;
            loadTask = null;
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final String key) {
        // Returning on null also keeps the string switch from throwing; keys matching no case are
        // ignored.
        if ((key == null) || (!AppUtils.isPlayingState(loadTask))) return;
        switch (key) {
            // A queue change, file deletion or rename reloads the list. Metadata and play-state
            // changes only redraw the rows.
            case "filedel", "fileren", "com.android.music.queuechanged" ->
                reloadQueue();
            case "com.android.music.metachanged_aby", "com.android.music.playstatechanged_aby" -> {
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    private void reloadQueue() {
        BackgroundTask task = loadTask;
        // The old unfinished task is flagged before loadTask is replaced, so only the newest load
        // is referenced.
        if (task != null && task.status != 3) task.cancelled = true;
        (loadTask = new BackgroundTask(8, this)).execute(null);
    }

    @Override public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With saved state no load starts; the adapter already has the view model's cursor.
        if (savedInstanceState == null) reloadQueue();
        // A stored mode means one was open before the view was rebuilt; a fresh one with the same
        // callback replaces it.
        if (viewModel.actionMode != null) {
            viewModel.actionMode = ((AppCompatActivity) getActivity())
                    .startSupportActionMode(actionModeCallback);
            AppUtils.applyActionBarBackground(getActivity());
        }
        MenuHost menuHost = (MenuHost) getActivity();
        // Bound to the view lifecycle at RESUMED, the sort menu shows only while the view is
        // resumed and is removed when the view is destroyed.
        if (menuHost != null) menuHost.addMenuProvider(new SortMenuProvider(this, 1),
            getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Selection is kept in adapter.selectedItems as present-or-absent keys, so a deselected row is
     * deleted rather than set false; a missing adapter makes this a no-op.
     */
    public static void toggleSelection(QueueFragment f, int position) {
        SongCursorAdapter adapter = f.adapter;
        if (adapter == null) return;
        final SparseBooleanArray items = adapter.selectedItems;
        boolean newState;
        if (items.get(position, false)) {
            items.delete(position);
            newState = false;
        } else {
            items.put(position, true);
            newState = true;
        }
        adapter.notifyDataSetChanged();
        if (!newState) f.viewModel.getClass();
    }
}
