/*
 * Shows albums in a grid backed by a cursor. Its loading runs in a BackgroundTask, and the cursor,
 * selection and action mode sit in an AlbumViewModel so they outlive view recreation. A tap goes
 * to LaunchResultHandler, and a long press starts selection mode through SelectionClickListener.
 * After that, ActionModeCallback runs the bulk actions. A "filedel" message from the event bus
 * starts a reload when the loader check passes.
 */
package ui.album;

import background.BackgroundTask;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuHost;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.RecyclerHelper;

import app.background.SortMenuProvider;

import app.media.AppUtils;

import app.background.BackKeyListener;

import app.ui.adapter.AlbumAdapter;

import app.base.BaseFragment;

import java.util.ArrayList;

import mp3.music.download.player.music.search.R;

import org.greenrobot.eventbus.ThreadMode;

import app.result.LaunchResultHandler;

import org.greenrobot.eventbus.Subscribe;

public class AlbumFragment extends BaseFragment {
    public final ActionModeCallback actionModeCallback = new ActionModeCallback(this);
    public AlbumAdapter adapter;
    public BackgroundTask loader;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public AlbumViewModel viewModel;
    public TextView warnText;

    /**
     * Flips one adapter position in the shared selection list. Only a removal invalidates the
     * action mode to refresh its menu. Example: with [2, 5], toggling 5 leaves [2], and toggling 7
     * then gives [2, 7].
     */
    public static void toggleSelection(AlbumFragment albumFragment, int position) {
        // Integer.valueOf makes remove take an object; a plain int would pick the remove-by-index
        // overload.
        if (albumFragment.viewModel.selectedPositions.contains(Integer.valueOf(position))) {
            albumFragment.viewModel.selectedPositions.remove(Integer.valueOf(position));
            ActionMode actionMode = albumFragment.viewModel.actionMode;
            if (actionMode != null) {
                actionMode.invalidate();
                return;
            }
            return;
        }
        albumFragment.viewModel.selectedPositions.add(Integer.valueOf(position));
    }

    /**
     * A running loader whose status is not 3 is only flagged as cancelled, not awaited, before a
     * new task replaces it in the field.
     */
    public final void startLoading() {
        BackgroundTask backgroundTask = this.loader;
        if (backgroundTask != null && backgroundTask.status != 3) {
            backgroundTask.cancelled = true;
        }
        BackgroundTask backgroundTask2 = new BackgroundTask(20, this);
        this.loader = backgroundTask2;
        backgroundTask2.execute(null);
    }

    @Override // app.base.BaseFragment, androidx.fragment.app.Fragment
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ((GridLayoutManager) this.recyclerView.getLayoutManager()).setSpanCount(AppUtils.getGridColumns(getActivity()));
    }

    @Override // app.base.BaseFragment, androidx.fragment.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A ViewModelProvider scoped to this fragment gives the same instance back after the
        // fragment is recreated, so the cursor and selection persist.
        this.viewModel = new ViewModelProvider(this).get(AlbumViewModel.class);
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_album, viewGroup, false);
        this.warnText = (TextView) inflate.findViewById(R.id.txt_warn);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.rv);
        this.progressBar = (ProgressBar) inflate.findViewById(R.id.progressBar2);
        this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), AppUtils.getGridColumns(getActivity())));
        FragmentActivity activity = getActivity();
        AlbumViewModel albumViewModel = this.viewModel;
        Cursor cursor = albumViewModel.cursor;
        ArrayList arrayList = albumViewModel.selectedPositions;
        AlbumAdapter albumAdapter = new AlbumAdapter(cursor);
        // The adapter gets the view model's own selection list, so toggles made elsewhere show
        // without copying.
        albumAdapter.selectedIds = arrayList;
        albumAdapter.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.adapter = albumAdapter;
        // The fragment itself is passed to the adapter as its section indexer.
        albumAdapter.sectionIndexer = this;
        this.recyclerView.setAdapter(albumAdapter);
        RecyclerHelper.obtain(this.recyclerView).itemClickListener = new LaunchResultHandler(13, this);
        RecyclerHelper.obtain(this.recyclerView).itemLongClickListener = new SelectionClickListener(this);
        // The root view takes focus so that its key listener gets key events.
        inflate.setFocusableInTouchMode(true);
        inflate.requestFocus();
        inflate.setOnKeyListener(new BackKeyListener(this, 12));
        return inflate;
    }

    @Override // app.base.BaseFragment, androidx.fragment.app.Fragment
    public final void onDestroy() {
        // onDestroyView cancels the loader too, so a task still running after both has no view and
        // no fragment to report to.
        BackgroundTask backgroundTask = this.loader;
        if (backgroundTask != null && backgroundTask.status != 3) {
            backgroundTask.cancelled = true;
            this.loader = null;
        }
        super.onDestroy();
    }

    @Override // app.base.BaseFragment, androidx.fragment.app.Fragment
    public final void onDestroyView() {
        BackgroundTask backgroundTask = this.loader;
        if (backgroundTask != null && backgroundTask.status != 3) {
            backgroundTask.cancelled = true;
            this.loader = null;
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String str) {
        // A reload needs a non-null message equal to "filedel" and the loader to pass
        // AppUtils.isPlayingState.
        if (str != null && AppUtils.isPlayingState(this.loader)) {
            if (str.equals("filedel")) {
                startLoading();
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Loading is skipped while loadState.loaded is set.
        if (!loadState.loaded) {
            startLoading();
        }
        // A stored action mode means selection was active before the view was rebuilt. A new mode
        // is started on the current activity and replaces the old one.
        if (this.viewModel.actionMode != null) {
            this.viewModel.actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this.actionModeCallback);
            AppUtils.applyActionBarBackground(getActivity());
        }
        MenuHost activity = getActivity();
        if (activity != null) {
            // The sort menu is tied to the view's lifecycle and shown only while RESUMED, so it is
            // removed when the view goes.
            activity.addMenuProvider(new SortMenuProvider(this, 5), getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }
    }
}
