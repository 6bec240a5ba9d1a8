/*
 * Lists the videos of one media-store bucket in a RecyclerView. onCreateView builds the list and
 * adapter around state.videos, then calls reload, which stores the bucket id in state.selected and
 * starts a BackgroundTask on it. readVideos is the static step that turns a media-store cursor
 * into VideoItems. Later delete or rename events on the EventBus run reload again with the stored
 * bucket, so the same bucket is reloaded without reading the arguments.
 */
package videos;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import app.ads.RecyclerHelper;
import app.background.BackKeyListener;
import app.background.SortMenuProvider;
import app.base.BaseFragment;
import app.callback.DispatchListener;
import app.ui.list.VideoAdapter;
import app.video.helper.VideoPlaylistHelper;
import background.BackgroundTask;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.vid.VideoItem;

/**
 * The videos of one folder (argument "bucketname": the media-store bucket id), opened from the
 * videos tab. A tap plays the list from that video (DispatchListener), the row menu acts on one
 * video (MenuDispatcher 3), the options menu sorts (SortMenuProvider 4). Loaded by BackgroundTask 18.
 */
public class AdapterListener extends BaseFragment {
    /** The rows, the shown bucket and the selection mode of the list. */
    public static final class State {
        public final ArrayList<VideoItem> videos = new ArrayList<>();
        public String selected;
        public ActionMode actionMode;
    }

    /**
     * Shared with the adapter, which receives the same state.videos list instance, so that list is
     * what the rows show.
     */
    public final State state = new State();
    public VideoAdapter adapter;
    public RecyclerView recyclerView;

    /** Turns the media store's video rows into VideoItems and closes the cursor. */
    public static ArrayList<VideoItem> readVideos(AdapterListener listener, Cursor cursor) {
        ArrayList<VideoItem> videos = new ArrayList<>();
        // A null cursor yields an empty list rather than an error.
        if (cursor == null) {
            return videos;
        }
        try {
            while (cursor.moveToNext()) {
                VideoItem item = new VideoItem();
                // getColumnIndexOrThrow throws if a column is absent; the finally block still
                // closes the cursor in that case.
                item.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                item.path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                item.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                item.duration = VideoPlaylistHelper.formatTime(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
                item.thumbnailUrl = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, item.id).toString();
                item.uploadTimestamp = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("date_added")));
                videos.add(item);
            }
        } finally {
            cursor.close();
        }
        return videos;
    }

    /** Loads the videos of the given bucket id. */
    public void reload(String bucketId) {
        // Stored before the task starts, so later event-driven reloads reuse this bucket id.
        state.selected = bucketId;
        new BackgroundTask(18, this).execute(new String[]{bucketId});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        view.findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new VideoAdapter(state.videos, new SparseBooleanArray());
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
        RecyclerHelper.obtain(recyclerView).itemClickListener = new DispatchListener(18, this);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new BackKeyListener(this, 11));
        // Bound to the view lifecycle, so the sort menu shows only while the fragment is resumed
        // and is removed along with the view.
        requireActivity().addMenuProvider(new SortMenuProvider(this, 4), getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        Bundle args = getArguments();
        // The argument wins; the last stored bucket is used only when there are no arguments, and
        // it is null on first creation.
        reload(args != null ? args.getString("bucketname") : state.selected);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // adapter is set only in onCreateView, so events that arrive before the view exists are
        // ignored.
        if (("filedel".equals(event) || "fileren".equals(event)) && adapter != null) {
            reload(state.selected);
        }
    }
}
