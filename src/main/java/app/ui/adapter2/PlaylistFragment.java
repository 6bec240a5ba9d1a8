/*
 * Shows the tracks of one playlist, whose id comes from the "playlistId" argument and is kept in
 * PlaylistViewModel. reload() is the single entry point for loading: it runs on first view
 * creation and on certain EventBus tags, flagging any unfinished task cancelled first. Long clicks
 * go to SelectionClickListener, which opens ActionModeCallback2. That callback reads the adapter
 * and viewModel back from this fragment, and after a removal its posted tag brings control back
 * here through reload(). Rows can be reordered by vertical drags through touchHelper.
 */
package app.ui.adapter2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.background.BackKeyListener;
import background.BackgroundTask;
import app.dispatch.ActionDispatcher;
import app.media.AppUtils;
import app.base.BaseFragment;
import org.greenrobot.eventbus.Subscribe;
import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;
import app.ads.RecyclerHelper;

import org.greenrobot.eventbus.ThreadMode;

public class PlaylistFragment extends BaseFragment {

    public final ActionModeCallback2 actionModeCallback = new ActionModeCallback2(this);
    public TrackAdapter adapter;
    public PlaylistViewModel viewModel;
    public ItemTouchHelper touchHelper;
    public TextView warningView;
    public BackgroundTask loadTask;


    /**
     * The old task is only flagged cancelled, not waited on, so the new task starts at once. A
     * status of 3 leaves the old task untouched.
     */
    public void reload() {
        if (loadTask != null && loadTask.status != 3) {
            loadTask.cancelled = true;
        }
        loadTask = new BackgroundTask(13, this);
        loadTask.execute(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(PlaylistViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Copying the argument only while playlistId is still -1 keeps the id already held in
            // the ViewModel when the view is recreated. A bundle without the key gives 0.
            if (viewModel.playlistId == -1L) {
                viewModel.playlistId = bundle.getLong("playlistId", 0);
            }
        }

        adapter = new TrackAdapter(getActivity(), viewModel.selectedPositions, viewModel.items, this);
        int themeColor = MyApplication.themeColor;
        if (adapter.tintColor != themeColor) {
            adapter.tintColor = themeColor;
        }
        RecyclerHelper.obtain(recyclerView).itemClickListener = new ActionDispatcher(11, this);
        RecyclerHelper.obtain(recyclerView).itemLongClickListener = new SelectionClickListener(this);

        warningView = view.findViewById(R.id.txt_warn);
        recyclerView.setAdapter(adapter);
        touchHelper = new ItemTouchHelper(new DragCallback2(adapter));
        touchHelper.attachToRecyclerView(recyclerView);

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new BackKeyListener(this, 9));
        return view;
    }

    @Override
    public void onDestroy() {
        // This mirrors onDestroyView: whichever runs first flags the task and clears the field.
        if (loadTask != null && loadTask.status != 3) {
            loadTask.cancelled = true;
            loadTask = null;
        }
        super.onDestroy();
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
    public void onMessageEvent(String eventTag) {
        if (eventTag == null) return;
        // Events are dropped unless AppUtils.isPlayingState(loadTask) holds. Past that check, two
        // tags trigger reload(), and one re-applies MyApplication.themeColor as the adapter tint
        // before redrawing.
        if (!AppUtils.isPlayingState(loadTask)) return;
        if (eventTag.equals("filedel") || eventTag.equals("playslschnged")) {
            reload();
        } else if (eventTag.equals("thmclr")) {
            if (adapter != null) {
                int themeColor = MyApplication.themeColor;
                if (adapter.tintColor != themeColor) {
                    adapter.tintColor = themeColor;
                }
            }
            adapter.notifyDataSetChanged();
        } else if (eventTag.equals("com.android.music.metachanged_aby")) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With loadState.loaded set (the list was loaded before), no load starts here.
        if (!loadState.loaded) reload();

        // An action mode that was open before the view was recreated is started again. The new
        // ActionMode replaces the stored one, so SelectionClickListener still sees a mode in
        // progress.
        if (viewModel.actionMode != null) {
            viewModel.actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
            AppUtils.applyActionBarBackground(getActivity());
        }

        // EmptyMenuProvider contributes no items, so this registration leaves the options menu
        // unchanged while the fragment is resumed.
        if (getActivity() != null)
            getActivity().addMenuProvider(new EmptyMenuProvider(),
                    getViewLifecycleOwner(),
                    Lifecycle.State.RESUMED
            );
    }
}
