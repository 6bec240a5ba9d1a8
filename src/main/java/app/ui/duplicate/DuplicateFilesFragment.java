/*
 * Shows a list of audio items from a cursor that a background task fills, lets the user select
 * rows and run menu actions on them, and offers an MD5 helper for hashing file contents. Screen
 * state lives in DuplicateViewModel so it outlives the view. onCreate fetches the model,
 * onCreateView wires the adapter to the model's cursor and selection list, and onViewCreated
 * starts a scan unless the model marks one done and restores any action mode the model still
 * holds. The click, long-click and action-mode classes take this fragment, edit
 * model.selectedPositions and then ask the adapter to redraw.
 */
package app.ui.duplicate;

import app.background.BackKeyListener;
import background.BackgroundTask;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.AppUtils;
import app.media.MediaStoreUtils;

import app.ui.adapter.CursorAdapterBase;
import app.ui.adapter.DuplicateAdapter;

import app.base.BaseFragment;

import app.ads.RecyclerHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.widgets.ColorArcProgressBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DuplicateFilesFragment extends BaseFragment {
    public DuplicateViewModel viewModel;

    public ColorArcProgressBar progressBar;
    public TextView titleView;
    public TextView progressText;

    public TextView scanningText;
    public RecyclerView recyclerView;
    public DuplicateAdapter adapter;
    /**
     * The scan currently referenced; it is replaced in onViewCreated, and flagged cancelled and
     * dropped in onDestroyView and onDestroy while its status isn't 3.
     */
    public BackgroundTask scanTask;
    /**
     * A single callback instance serves every action mode this fragment starts, both from a long
     * click and when onViewCreated restores one.
     */
    public final FileActionModeCallback actionModeCallback = new FileActionModeCallback(this);

    public DuplicateFilesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Scoping the provider to the fragment returns the same model after the fragment is
        // recreated, which is what keeps the selection, cursor and scan flag.
        viewModel = new ViewModelProvider(this).get(DuplicateViewModel.class);
    }

    /**
     * Flips one row in the shared selection list: a present position is removed and an absent one
     * appended, so this method never adds a position twice.
     */
    public static void toggleSelection(DuplicateFilesFragment fragment, int position) {
        // The (Integer) cast selects remove(Object), which removes the value. With a selection of
        // [5], toggling 5 empties the list instead of removing the element at index 5.
        if (fragment.viewModel.selectedPositions.contains(position))
            fragment.viewModel.selectedPositions.remove((Integer) position);
        else
            fragment.viewModel.selectedPositions.add(position);
    }

    /**
     * Shows the progress arc and both scan texts when proc is true and hides them otherwise.
     * INVISIBLE keeps their layout space.
     */
    public static void setScanViewsVisible(DuplicateFilesFragment fragment, boolean proc) {
        // All three views are assigned together in onCreateView, so checking one of them skips
        // calls made before the view exists.
        if (fragment.progressText != null) {
            fragment.progressBar.setVisibility(proc ? View.VISIBLE : View.INVISIBLE);
            fragment.progressText.setVisibility(proc ? View.VISIBLE : View.INVISIBLE);
            fragment.scanningText.setVisibility(proc ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Streams the file in 1 KB chunks through MD5 and returns the 16-byte digest as 32 uppercase
     * hex digits. A missing file, or any failure before the digest completes, yields an empty
     * string.
     */
    public static String fileMd5(DuplicateFilesFragment fragment, String filename) {
        String finalmd5 = "";
        try {
            File file = new File(filename);

            if (!file.exists())
                return "".toUpperCase();

            InputStream inputStream = new FileInputStream(filename);

            int len;
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // read returns -1 only at end of stream, which ends the loop; a zero-length read is
            // skipped rather than fed to the digest.
            do {
                len = inputStream.read(buffer);
                if (len > 0) {
                    digest.update(buffer, 0, len);
                }
            } while (len != -1);
            inputStream.close();

            byte[] md5bytes = digest.digest();

            for (byte md5byte : md5bytes) {
                // Adding 256 forces three hex digits, so substring(1) keeps a zero-padded pair.
                // For example, byte 0x0A gives 266, then "10a", then "0a"; byte -1 gives 511, then
                // "1ff", then "ff".
                String hex = Integer.toString((md5byte & 0xff) + 256, 16).substring(1);

                finalmd5 += hex;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return finalmd5.toUpperCase();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_same, container, false);

        progressBar = (ColorArcProgressBar) root.findViewById(R.id.bar1);

        titleView = (TextView) root.findViewById(R.id.txt_titles);
        // the title bar uses the header color darkened by 20%
        int headerColor = MyApplication.themeColor;
        // Each channel keeps 80% of its value, truncated: 200 becomes 160, and 101 becomes 80 (101
        // - 20.2 = 80.8). Alpha passes through unchanged.
        double red = Color.red(headerColor);
        double green = Color.green(headerColor);
        double blue = Color.blue(headerColor);
        int darkRed = (int) Math.max(red - red * 0.2, 0.0);
        int darkGreen = (int) Math.max(green - green * 0.2, 0.0);
        int darkBlue = (int) Math.max(blue - 0.2 * blue, 0.0);
        titleView.setBackgroundColor(Color.argb(Color.alpha(headerColor), darkRed, darkGreen, darkBlue));

        progressText = (TextView) root.findViewById(R.id.txt_prog);
        scanningText = (TextView) root.findViewById(R.id.txt_scanning);

        recyclerView = (RecyclerView) root.findViewById(R.id.rv);

        FragmentActivity activity = DuplicateFilesFragment.this.getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        this.recyclerView.setLayoutManager(layoutManager);
        FragmentActivity context = DuplicateFilesFragment.this.getActivity();
        DuplicateViewModel model = this.viewModel;
        // The adapter receives the model's own selection list, so the adapter and the listeners
        // share one list object.
        DuplicateAdapter duplicateAdapter = new DuplicateAdapter(model.cursor);
        duplicateAdapter.accentColor = 15345408;
        duplicateAdapter.context = context;
        duplicateAdapter.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        duplicateAdapter.selectedPositions = model.selectedPositions;
        adapter = duplicateAdapter;
        duplicateAdapter.fragment = this;
        // Whatever the starting value, the adapter always ends up with MyApplication.accentColor.
        if (duplicateAdapter.accentColor != MyApplication.accentColor) {
            duplicateAdapter.accentColor = MyApplication.accentColor;
        }
        recyclerView.setAdapter(duplicateAdapter);

        // Taps go to FileItemClickListener and long presses to FileItemLongClickListener; both
        // hold this fragment.
        RecyclerHelper.obtain(this.recyclerView).itemClickListener = new FileItemClickListener(DuplicateFilesFragment.this);

        RecyclerHelper.obtain(this.recyclerView).itemLongClickListener = new FileItemLongClickListener(DuplicateFilesFragment.this);

        // A view receives key events only while it has focus, so the root is made focusable and
        // focused before the key listener is attached.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(new BackKeyListener(this, 6));

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The model's scanned flag prevents a new scan when the view is rebuilt after the model
        // marks the scan done.
        if (!viewModel.scanned) {
            BackgroundTask previous = scanTask;
            // An earlier task whose status isn't 3 is flagged cancelled before the field is
            // overwritten, so only the newest task stays referenced.
            if (previous != null && previous.status != 3) {
                previous.cancelled = true;
            }

            scanTask = new BackgroundTask(10, this);
            scanTask.execute(null);
        }
        // When the model still holds an action mode, a new one is started on the current activity
        // with the shared callback. It replaces the stored mode, and the action bar background is
        // reapplied.
        if (viewModel.actionMode != null) {
            DuplicateViewModel model = this.viewModel;
            ActionMode mode = ((AppCompatActivity) DuplicateFilesFragment.this.getActivity()).startSupportActionMode(actionModeCallback);
            model.actionMode = mode;

            AppUtils.applyActionBarBackground(DuplicateFilesFragment.this.getActivity());
        }
    }

    /**
     * On "filedel" or "fileren" the list is reloaded from the stored ids. Nothing is reloaded when
     * there are no ids.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (event != null) {
            if (event.equals("filedel") || event.equals("fileren")) {
                // The adapter check skips events that arrive before onCreateView has built the
                // list. The cast reaches changeCursor through CursorAdapterBase.
                if (adapter != null) {
                    Long[] ids = this.viewModel.selectedIds;
                    if (ids != null) {
                        if (ids.length > 0) {
                            ((CursorAdapterBase) adapter).changeCursor(MediaStoreUtils.getSongsByIdsCursor(DuplicateFilesFragment.this.getContext(), viewModel.selectedIds));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Same check as onDestroyView: the field is nulled only for an unfinished task, so a task
        // with status 3 keeps its reference.
        BackgroundTask task = scanTask;
        if (task != null && task.status != 3) {
            task.cancelled = true;
            scanTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        BackgroundTask task = this.scanTask;
        if (task != null && task.status != 3) {
            task.cancelled = true;
            scanTask = null;
        }

        super.onDestroyView();
    }
}
