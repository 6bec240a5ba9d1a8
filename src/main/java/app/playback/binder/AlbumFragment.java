/*
 * Lists tracks in a RecyclerView through a TrackCursorAdapter and keeps at most one referenced
 * BackgroundTask in the task field. onCreate builds the adapter, onCreateView attaches it with tap
 * and long-press listeners, and onViewCreated starts the first task. Each new start flags the
 * previous task cancelled before replacing it. Both destroy callbacks cancel and clear it.
 * Main-thread EventBus strings either start a new task or recolor the adapter.
 */
package app.playback.binder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.TrackCursorAdapter;
import app.base.BaseFragment;
import app.dispatch.ActionDispatcher;
import background.BackgroundTask;
import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;
import app.ads.RecyclerHelper;
import asynctask.BaseAsyncTask;
import app.media.AppUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The cutter's song picker: all songs, a tap opens the audio editor. Loads in a BackgroundTask that is replaced whenever a new load starts.
 */
public class AlbumFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public TrackCursorAdapter adapter;
    public BackgroundTask task;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();

        // The adapter begins with a null cursor, so AlbumItemClickListener ignores taps until a
        // cursor is set.
        TrackCursorAdapter item = new TrackCursorAdapter(null);
        item.color = 15345408;
        item.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.adapter = item;

        // After this the adapter's color always equals MyApplication.themeColor, whatever the
        // starting value was.
        if (this.adapter.color != MyApplication.themeColor) {
            this.adapter.color = MyApplication.themeColor;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_album, container, false);
        recyclerView = v.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        RecyclerHelper.obtain(recyclerView).itemClickListener = new AlbumItemClickListener(this);
        RecyclerHelper.obtain(recyclerView).itemLongClickListener = new ActionDispatcher(7, this);
        return v;
    }

    @Override
    public final void onDestroy() {
        // Only a present task whose status is not 3 is flagged cancelled and dropped from the
        // field; a task in status 3 stays referenced.
        BaseAsyncTask task = this.task;
        if (!(task == null || task.status == 3)) {
            this.task.cancelled = true;
            this.task = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // Same cancel-and-clear as onDestroy, done here when the view is torn down, which comes
        // before onDestroy in the fragment lifecycle.
        BaseAsyncTask task = this.task;
        if (!(task == null || task.status == 3)) {
            this.task.cancelled = true;
            this.task = null;
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String string) {
        // Both events need AppUtils.isPlayingState to accept the current task; null and unknown
        // strings are ignored.
        if (string != null && AppUtils.isPlayingState(this.task)) {
            switch (string) {
                // "filedel" flags the old task cancelled without clearing it, then a new
                // BackgroundTask built the same way as in onViewCreated takes its place and runs.
                case "filedel":
                    BaseAsyncTask task = this.task;
                    if (!(task == null || task.status == 3)) {
                        this.task.cancelled = true;
                    }
                    BackgroundTask task2 = new BackgroundTask(6, this);
                    this.task = task2;
                    task2.execute(null);
                    return;
                // "thmclr" applies the current theme color and redraws every row.
                case "thmclr":
                    TrackCursorAdapter trackCursorAdapter = this.adapter;
                    if (!(trackCursorAdapter == null || trackCursorAdapter.color == MyApplication.themeColor)) {
                        this.adapter.color = MyApplication.themeColor;
                    }
                    this.adapter.notifyDataSetChanged();
                    return;
            }
        }
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // A task left from an earlier view of this fragment is flagged cancelled before the fresh
        // one replaces it.
        BaseAsyncTask task = this.task;
        if (!(task == null || task.status == 3)) {
            this.task.cancelled = true;
        }
        BackgroundTask task2 = new BackgroundTask(6, this);
        this.task = task2;
        task2.execute(null);
    }
}
