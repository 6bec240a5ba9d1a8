/*
 * Shows one directory at a time in a RecyclerView. The current directory, the listed entries, the
 * selection and the cached media-folder paths live in FolderViewModel, so they outlive the view.
 * Navigation sets viewModel.currentDir and then calls loadFiles, which flags any running
 * FileLoadTask as cancelled and starts a new one. One folder can be pinned in SharedPreferences
 * under PREF_PATH, and onCreateView opens it when no directory is kept. EventBus string events
 * trigger reloads and redraws.
 */
package app.filebrowser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.FolderAdapter;
import app.media.MediaStoreUtils;
import app.media.AppUtils;
import app.playback.service.PlaybackService;
import app.background.BackKeyListener;
import app.ads.RecyclerHelper;
import org.greenrobot.eventbus.Subscribe;
import app.base.BaseFragment;
import audio.AudioFormats;

import java.io.File;
import java.util.ArrayList;

import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;

import org.greenrobot.eventbus.ThreadMode;

public class FolderFragment extends BaseFragment {

    public SharedPreferences prefs;
    public FolderAdapter adapter;
    public RecyclerView recyclerView;
    public FolderViewModel viewModel;
    public boolean scanEnabled;


    public FileLoadTask loadTask;
    public ProgressBar progressBar;
    public LinearLayoutManager layoutManager;
    public final FolderLoadState fastScroll = new FolderLoadState();

    /**
     * Default read value for PREF_PATH, meaning no folder is pinned.
     */
    public final String PLACEHOLDER_PATH = "--";
    public final String PREF_PATH = "STICKDPATH";

    /**
     * Set after resetSavedPath first completes, so that method acts at most once per fragment
     * instance.
     */
    public boolean pathRestored = false;

    public final ActionModeCallback selectionCallback =
            new ActionModeCallback(this);

    /**
     * When canGoUp is true, position 0 is never added or removed. Integer.valueOf forces
     * remove(Object), so the entry equal to idx is removed, not the element at index idx. For
     * example, with selected [5, 2], toggling 2 leaves [5].
     */
    public static void toggleSelection(FolderFragment fragment, int idx) {

        try {
            if (fragment.viewModel.canGoUp && idx == 0) {
                return;
            }
            if (fragment.viewModel.selected.contains(idx)) {
                fragment.viewModel.selected.remove(Integer.valueOf(idx));
            } else fragment.viewModel.selected.add(idx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks at the text after the last dot. "/music/a.mp3" gives "mp3", which is upper-cased to
     * "MP3" for getFormat, and a non-zero result means audio. The loop stops before index 0, so
     * ".mp3" or a path with no dot returns false.
     */
    public static boolean isAudioFile(String path) {
        int extPos = -1;
        int len = path.length();
        for (int i = len - 1; i > 0; i--) {
            if (path.charAt(i) == '.') {
                extPos = i;
                break;
            }
        }

        String ext = (extPos > 0) ? path.substring(extPos + 1) : null;

        if (ext == null) {
            return false;
        }

        try {
            if (AudioFormats.getFormat(ext.toUpperCase()) != 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * If the current directory is the pinned one, the pin is reset to the placeholder and the list
     * reloads at primary external storage. An exception skips setting pathRestored, so the method
     * can run again on the next call.
     */
    public final void resetSavedPath() {
        if (pathRestored) {
            return;
        }

        try {
            if (prefs != null) {

                String savedPath = prefs.getString(PREF_PATH, PLACEHOLDER_PATH);
                if (viewModel.currentDir.getAbsolutePath().equals(savedPath)) {
                    prefs.edit().putString(PREF_PATH, PLACEHOLDER_PATH).apply();
                    viewModel.currentDir = Environment.getExternalStorageDirectory();

                    loadFiles(false, false, false, false);
                }
            }

            pathRestored = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void goUp(boolean loadFromDb) {
        try {

            // canGoUp is recomputed from the new directory, so it turns false once that directory
            // has no parent.
            viewModel.currentDir = viewModel.currentDir.getParentFile();
            viewModel.canGoUp = viewModel.currentDir.getParent() != null;
            loadFiles(false, false, true, loadFromDb);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The primary root is always first. The second root is the first removable external cache dir
     * cut before "/Android", so "/storage/sdcard1/Android/data/x/cache" becomes
     * "/storage/sdcard1". If no cache dir is removable, SECONDARY_STORAGE is used instead. If
     * adding it throws, only the primary root is returned.
     */
    public final ArrayList getStorageRoots() {
        ArrayList storageRoots = new ArrayList();
        // add primary storage root for sure
        storageRoots.add(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
        // then try to add secondary external storage root
        // only the first removable storage found is added
        try {
            String secondaryStoragePath = System.getenv("SECONDARY_STORAGE");

            for (File f : getContext().getExternalCacheDirs()) {
                if (Environment.isExternalStorageRemovable(f)) {
                    secondaryStoragePath = f.getPath().split("/Android")[0];
                    break;
                }
            }

            storageRoots.add(new File(secondaryStoragePath));
            return storageRoots;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return storageRoots;
    }

    /**
     * Checks viewModel.cachedPaths, which is filled lazily from MediaStoreUtils.getMediaFolders;
     * the path must match an entry exactly. Otherwise, and only when scanEnabled is set, the
     * folder itself is listed and counts if a file name ends in "mp3", ignoring case.
     */
    public final boolean hasAudioFiles(String path) {
        if ((viewModel.cachedPaths == null)) {
            viewModel.cachedPaths = new ArrayList<String>();

            viewModel.cachedPaths = MediaStoreUtils.getMediaFolders(getActivity());
        }
        if (viewModel.cachedPaths == null) {
            return false;
        }
        boolean result = viewModel.cachedPaths.contains(path);
        if (result) {
            return true;
        } else {
            if (scanEnabled) {
                int counter = 0;

                // only the first entries of the folder are checked
                File[] listed = new File(path).listFiles();
                for (File file : listed != null ? listed : new File[0]) {

                    // The counter rises before the limit test, so at most 21 entries are
                    // inspected. An unreadable folder lists as null and is treated as empty.
                    counter++;
                    if (file != null) {
                        if (!file.isDirectory() && file.getName().toLowerCase().endsWith("mp3")) {
                            return true;
                        }
                    }
                    if (counter > 20) {
                        break;
                    }

                }
            }
        }

        return false;
    }

    public final void loadFiles(boolean forceFiles, boolean forceFolders, boolean appendParent, boolean getFromDb) {
        try {
            // cancel the previous load unless it is in state 3
            if (loadTask != null && loadTask.status != 3) {
                loadTask.cancelled = true;

            }
            loadTask = new FileLoadTask(this, forceFiles, forceFolders, appendParent, getFromDb);
            loadTask.execute(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the icon on the pin button, using the correct icon for the current status.
     */
    public final void updatePinIcon() {
        // Only sets adapter.pinIcon and does not notify the adapter.
        if (adapter == null || prefs == null) {
            return;
        }

        String currPath = viewModel.currentDir.getAbsolutePath();
        String savedPath = prefs.getString(PREF_PATH, PLACEHOLDER_PATH);
        if (currPath.equals(savedPath)) {
            adapter.pinIcon = R.drawable.ic_pin;
        } else {
            adapter.pinIcon = R.drawable.ic_unpin;

        }
    }


    public final void refreshTheme(boolean refreshList) {
        if (adapter != null) {
            if (adapter.accentColor != MyApplication.accentColor) {
                adapter.accentColor = MyApplication.accentColor;
            }
        }

        // notifyDataSetChanged rebinds every row so they pick up the copied accent colour.
        if (refreshList) {
            adapter.notifyDataSetChanged();
        }

    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the directory, entries and selection survive view rebuilds
        // and configuration changes.
        viewModel = (FolderViewModel) new ViewModelProvider(this).get(FolderViewModel.class);
        prefs = getActivity().getSharedPreferences("aby", Context.MODE_PRIVATE);
        refreshTheme(false);


    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_folder, container, false);
        recyclerView = view.findViewById(R.id.recyclerview_folder);
        // The adapter gets the ViewModel's own selected list, so toggleSelection changes reach it
        // without copying.
        adapter = new FolderAdapter(getActivity(), viewModel.entries, viewModel.selected);

        adapter.listener = this;
        refreshTheme(false);
        progressBar = view.findViewById(R.id.progressBar2);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Default folder when none is kept; replaced by the pinned path only if it still exists and can be read.
        boolean keptDir = viewModel.currentDir != null;
        if (!keptDir) {
            viewModel.currentDir = Environment.getExternalStorageDirectory();
        }
        recyclerView.setAdapter(adapter);
        try {
            if (prefs != null && !keptDir) {
                if (!prefs.getString(PREF_PATH, PLACEHOLDER_PATH).equals(PLACEHOLDER_PATH)) {
                    File file = new File(prefs.getString(PREF_PATH, PLACEHOLDER_PATH));
                    if (file.exists() && file.canRead()) {

                        viewModel.currentDir = new File(prefs.getString(PREF_PATH, PLACEHOLDER_PATH));
                    }
                }
            }

        } catch (Exception e) {

            // Any failure while reading the pin falls back to primary external storage.
            viewModel.currentDir = Environment.getExternalStorageDirectory();
            e.printStackTrace();
        }


        RecyclerHelper.obtain(recyclerView).itemClickListener = new FileClickListener(this);
        RecyclerHelper.obtain(recyclerView).itemLongClickListener = new FileLongClickListener(this);


        // The root must be focused for its OnKeyListener to get key events; onResume requests
        // focus again for the same reason.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new BackKeyListener(this, 2));
        return view;
    }


    @Override
    public final void onDestroy() {

        // The reference is dropped after flagging, so this fragment no longer holds the task.
        if (loadTask != null && loadTask.status != 3) {
            loadTask.cancelled = true;
            loadTask = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {

        try {

            if (loadTask != null && loadTask.status != 3) {
                loadTask.cancelled = true;
                loadTask = null;
            }

            // Dropping cachedPaths makes hasAudioFiles rebuild it for the next view.
            if (viewModel.cachedPaths != null) {


                viewModel.cachedPaths.clear();
                viewModel.cachedPaths = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Load files
        if (!FolderLoadState.skipLoad) {
            loadFiles(false, false, false, false);
        }
        // A non-null actionMode kept in the ViewModel means selection mode was active before the
        // view was rebuilt. It is restarted with selectionCallback, and the new mode replaces the
        // old reference.
        if (viewModel.actionMode != null) {
            viewModel.actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(selectionCallback);
            AppUtils.applyActionBarBackground(getActivity());

        }

    }

    /**
     * EventBus delivers on the main thread, so reloads and adapter updates run there. Events are
     * dropped unless AppUtils.isPlayingState accepts loadTask.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final String event) {
        if (event == null) {
            return;
        }

        if (!AppUtils.isPlayingState(loadTask)) {
            return;
        }

        // "filedel" and "fileren" force both files and folders to reload; "thmclr" reapplies the
        // accent and redraws the list.
        if (event.equals("filedel") || event.equals("fileren")) {
            loadFiles(true, true, false, false);
        } else if (event.equals("thmclr")) {
            refreshTheme(true);
        } else if (event.equals("com.android.music.metachanged_aby")) {

            if (adapter != null) {

                PlaybackService p = MediaStoreUtils.playbackService;
                if (p != null) {
                    try {
                        p.getFilePath();
                    } catch (Exception ignored) {

                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public final void onResume() {
        super.onResume();
        View root = getView();
        if (root != null) {

            root.setFocusableInTouchMode(true);
            root.requestFocus();
        }

    }
}
