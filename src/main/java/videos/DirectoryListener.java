package videos;

import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.ads.RecyclerHelper;
import app.background.BackKeyListener;
import app.base.BaseFragment;
import app.dispatch.ActionDispatcher;
import app.ui.list.DirectoryAdapter;
import app.video.helper.MediaItem;
import app.video.helper.PlaybackSnapshot;
import background.BackgroundTask;
import mp3.music.download.player.music.search.R;

/**
 * The videos tab (library tab type 4): the folders that hold videos, each with its video count. A
 * tap opens the folder's videos (ActionDispatcher), the row menu acts on all of them
 * (MenuClickListener 3). Loaded by BackgroundTask 17.
 */
public class DirectoryListener extends BaseFragment {
    /** The folder rows and the selection mode of the list. */
    public static final class State {
        public final ArrayList<MediaItem> folders = new ArrayList<>();
        public ActionMode actionMode;
    }

    public final State state = new State();
    public DirectoryAdapter adapter;
    public RecyclerView recyclerView;
    public View progressView;
    public boolean showProgress = true;

    /** Groups the media store's video rows by bucket, in the cursor's order, and closes it. */
    public static ArrayList<MediaItem> readFolders(DirectoryListener listener, Cursor cursor) {
        // LinkedHashMap keeps the buckets in the order they first appear in the cursor.
        LinkedHashMap<Long, PlaybackSnapshot> buckets = new LinkedHashMap<>();
        // A null cursor gives an empty list.
        if (cursor == null) {
            return new ArrayList<>();
        }
        try {
            // a video taken within the last three days marks its folder new
            long newSince = System.currentTimeMillis() - 259200000L;
            while (cursor.moveToNext()) {
                long bucketId = cursor.getLong(cursor.getColumnIndexOrThrow("bucket_id"));
                PlaybackSnapshot folder = buckets.get(bucketId);
                if (folder == null) {
                    folder = new PlaybackSnapshot();
                    // positionMs holds the bucket id and mediaPath holds the folder's display
                    // name.
                    folder.positionMs = bucketId;
                    folder.mediaPath = cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name"));
                    buckets.put(bucketId, folder);
                }
                // index counts the folder's videos.
                folder.index++;
                // datetaken is in milliseconds, like currentTimeMillis. One recent video is enough
                // to mark the folder new.
                if (cursor.getLong(cursor.getColumnIndexOrThrow("datetaken")) > newSince) {
                    folder.enabled = true;
                }
            }
        } finally {
            // The cursor is closed even when a column is missing.
            cursor.close();
        }
        // The snapshots are handed on as MediaItems, one per folder.
        return new ArrayList<MediaItem>(buckets.values());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        progressView = view.findViewById(R.id.progress_bar);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DirectoryAdapter(getContext(), state.folders, new SparseBooleanArray());
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
        RecyclerHelper.obtain(recyclerView).itemClickListener = new ActionDispatcher(2, this);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new BackKeyListener(this, 10));
        // The folders are loaded again every time the view is created.
        new BackgroundTask(17, this).execute((Object[]) null);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // deleted videos change the folders
        if ("filedel".equals(event)) {
            // Without an adapter there is no view to refresh yet.
            if (adapter != null) new BackgroundTask(17, this).execute((Object[]) null);
        }
    }
}
