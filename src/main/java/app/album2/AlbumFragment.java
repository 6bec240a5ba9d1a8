/*
 * Shows a vertical list of items held by a view model through a GenreAdapter and refreshes that
 * list with a BackgroundTask. onCreate obtains the view model, onCreateView builds the list and
 * gives the adapter that same list object, and onViewCreated may start the first task. String
 * messages delivered on the main thread either restart the task or reapply the application's
 * accent color. The running task is kept in loader: each new start first flags any earlier one as
 * cancelled, and teardown flags and drops it unless its status is 3.
 */
package app.album2;

import background.BackgroundTask;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.RecyclerHelper;
import app.callback.DispatchListener;
import app.media.AppUtils;
import app.ui.adapter.GenreAdapter;
import app.versions.CastSessionListener;

import app.base.BaseFragment;

import java.util.ArrayList;

import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class AlbumFragment extends BaseFragment {

    public AlbumViewModel viewModel;
    public GenreAdapter adapter;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public BackgroundTask loader;

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_album, container, false);

        recyclerView = v.findViewById(R.id.rv);
        progressBar = v.findViewById(R.id.progressBar2);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        FragmentActivity activity = getActivity();
        // The adapter gets the same list object as the view model, not a copy, so anything added
        // to viewModel.items shows up once the adapter is notified. viewModel must already be set
        // here, which onCreate does before onCreateView runs.
        ArrayList items = this.viewModel.items;
        adapter = new GenreAdapter();
        // Starts from a default color; the check below makes the final value equal
        // MyApplication.accentColor in either case.
        adapter.accentColor = 15345408;
        adapter.activity = activity;
        adapter.items = items;
        // the application's current color replaces the default one
        int accentColor = MyApplication.accentColor;
        if (15345408 != accentColor) {
            adapter.accentColor = accentColor;
        }
        recyclerView.setAdapter(adapter);

        // Click and long-click handlers are attached through the helper for this RecyclerView, and
        // both listeners receive this fragment.
        RecyclerHelper.obtain(recyclerView).itemClickListener = new DispatchListener(5, this);
        RecyclerHelper.obtain(recyclerView).itemLongClickListener = new CastSessionListener(this);

        return v;
    }

    @Override
    public final void onDestroy() {
        // A loader whose status is 3 stays referenced; any other one is flagged cancelled and
        // dropped before the fragment goes away.
        if (this.loader != null && this.loader.status != 3) {
            this.loader.cancelled = true;
            this.loader = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // Same cancel-and-drop step as onDestroy, so tearing down only the view also stops a
        // pending load.
        if (this.loader != null && this.loader.status != 3) {
            this.loader.cancelled = true;
            this.loader = null;
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (event == null) return;
        // Every message is ignored unless AppUtils.isPlayingState accepts the current loader,
        // which may be null here.
        if (!AppUtils.isPlayingState(loader)) return;

        if (event.equals("filedel")) {
            // The old task is only flagged and not awaited; its reference is then replaced by a
            // new task built with the same arguments as the first load.
            if (this.loader != null && this.loader.status != 3) {
                this.loader.cancelled = true;
            }
            this.loader = new BackgroundTask(2, this);
            loader.execute(null);

        } else if (event.equals("thmclr")) {
            // adapter stays null until onCreateView has run, so a color message that arrives
            // earlier does nothing. Otherwise the whole list is redrawn even when the color did
            // not change.
            if (adapter != null) {
                int accentColor = MyApplication.accentColor;
                if (adapter.accentColor != accentColor) {
                    adapter.accentColor = accentColor;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // No load starts while loadState.loaded is set.
        if (!loadState.loaded) {
            if (this.loader != null && this.loader.status != 3) {
                this.loader.cancelled = true;
            }
            this.loader = new BackgroundTask(2, this);
            loader.execute(null);
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The provider is scoped to this fragment, so a re-created fragment gets back the same
        // view model and its items.
        this.viewModel = new ViewModelProvider(this).get(AlbumViewModel.class);
    }
}
