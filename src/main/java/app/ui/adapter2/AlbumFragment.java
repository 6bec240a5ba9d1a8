/*
 * Shows an album list backed by AlbumViewModel, loading it through a BackgroundTask and keeping it
 * current through EventBus tags. Items and selected positions live in the ViewModel, so
 * onCreateView rebuilds the PlaylistAdapter over the same data each time the view is recreated,
 * and onViewCreated reopens an action mode that was open before. loadTask is the one shared
 * handle: each new load flags the previous unfinished task cancelled before replacing it, and
 * teardown flags it and drops it.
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
import app.background.SortMenuProvider;
import app.callback.DispatchListener;
import app.media.AppUtils;
import app.base.BaseFragment;
import org.greenrobot.eventbus.Subscribe;
import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;
import app.ads.RecyclerHelper;

import org.greenrobot.eventbus.ThreadMode;

public class AlbumFragment extends BaseFragment {

    public AlbumViewModel viewModel;
    public final ActionModeCallback actionModeCallback = new ActionModeCallback(this);
    public PlaylistAdapter adapter;
    public TextView warningView;

    public BackgroundTask loadTask;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A ViewModelProvider scoped to this fragment returns the same AlbumViewModel across
        // configuration changes, which is what lets the list and selection outlive a recreated
        // view.
        viewModel = new ViewModelProvider(this).get(AlbumViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        warningView = view.findViewById(R.id.txt_warn);
        adapter = new PlaylistAdapter(getActivity(), viewModel.items, viewModel.selectedPositions);
        int themeColor = MyApplication.themeColor;
        if (adapter.tintColor != themeColor) {
            adapter.tintColor = themeColor;
        }

        RecyclerHelper.obtain(recyclerView).itemClickListener = new DispatchListener(8, this);

        RecyclerHelper.obtain(recyclerView).itemLongClickListener = new ItemClickListener(this);
        recyclerView.setAdapter(adapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new DragCallback(adapter));
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new BackKeyListener(this, 8));
        return view;
    }

    @Override
    public void onDestroy() {
        // A task whose status is not 3 is flagged cancelled and the reference is cleared.
        // onDestroyView does the same, so whichever teardown runs first stops the load, and the
        // second finds loadTask null.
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
        // Tags are ignored unless AppUtils.isPlayingState(loadTask) holds. Past that check, two
        // tags restart the load, cancelling an unfinished task first, and a third re-reads
        // MyApplication.themeColor into the adapter's tint and redraws every row.
        if (!AppUtils.isPlayingState(loadTask)) return;
        if (eventTag.equals("filedel") || eventTag.equals("playslschnged")) {
            if (loadTask != null && loadTask.status != 3) {
                loadTask.cancelled = true;
            }
            loadTask = new BackgroundTask(12, this);
            loadTask.execute(null);
        } else if (eventTag.equals("thmclr")) {
            if (adapter != null) {
                int themeColor = MyApplication.themeColor;
                if (adapter.tintColor != themeColor) {
                    adapter.tintColor = themeColor;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With loadState.loaded set (the list was loaded before), no load starts here.
        if (!loadState.loaded) {
            if (loadTask != null && loadTask.status != 3) {
                loadTask.cancelled = true;
            }
            loadTask = new BackgroundTask(12, this);
            loadTask.execute(null);
        }

        // A non-null actionMode here means a mode was open when the old view went away. Starting
        // it again stores the new ActionMode in place of the old one.
        if (viewModel.actionMode != null) {
            viewModel.actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
            AppUtils.applyActionBarBackground(getActivity());
        }

        if (getActivity() != null) {
            // Because it is bound to the view lifecycle owner at RESUMED, the sort menu appears
            // only while the fragment is resumed and is removed when the view is destroyed.
            getActivity().addMenuProvider(new SortMenuProvider(this, 3),
                    getViewLifecycleOwner(),
                    Lifecycle.State.RESUMED
            );
        }
    }
}
