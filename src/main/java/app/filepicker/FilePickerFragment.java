/*
 * A dialog fragment for browsing directories and picking entries. FileListLoader reads each
 * directory in the background and FileListAdapter shows the result. The mode, the multi-select and
 * directory-creation flags and the current directory come from saved state or from the arguments
 * in onViewCreated, and the directory falls back to external storage. navigateTo sets currentDir,
 * clears the selection and restarts loader 0. onLoadFinished then clears the selection again,
 * hands the sorted list to the adapter and updates the path label. Results reach the attached
 * context only if it implements CompletionCallback.
 */
package app.filepicker;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import mp3.music.download.player.music.search.R;
import picker.PickerHost;

public class FilePickerFragment extends DialogFragment implements LoaderManager.LoaderCallbacks, PickerHost {

    private static final String KEY_ALLOW_MULTIPLE = "KEY_ALLOW_MULTIPLE";
    private static final String KEY_ALLOW_DIR_CREATE = "KEY_ALLOW_DIR_CREATE";
    private static final String KEY_START_PATH = "KEY_START_PATH";
    private static final String KEY_MODE = "KEY_MODE";
    /**
     * Key for the current path in saved state; onSaveInstanceState writes it and onViewCreated
     * reads it back.
     */
    private static final String KEY_CURRENT_PATH = "KEY_CURRENT PATH";
    // Callback used to hand the selection back to the hosting activity.
    public CompletionCallback listener;
    /**
     * Shared adapter used by all file rows.
     */
    public FileListAdapter adapter = null;
    /**
     * Label showing the current directory path.
     */
    public TextView pathView;
    /**
     * Selected file-picker mode: 0 = files, 1 = directories, 2 = files and directories.
     */
    public int mode = 0;
    /**
     * Directory being listed; FileListLoader reads it on a background thread and resets it to "/"
     * when loading starts if it is null or not a directory.
     */
    public File currentDir = null;
    /**
     * Whether creating directories is allowed.
     */
    public boolean allowDirCreate = false;
    /**
     * Whether multiple entries may be selected.
     */
    public boolean allowMultiple = false;
    /**
     * Currently selected files in the picker.
     */
    public final ArrayList<File> selectedFiles = new ArrayList<>();
    /**
     * Selection state cleared together with {@link #selectedFiles}.
     */
    public final HashSet checkedItems = new HashSet<>();

    /**
     * The root is returned as the same object. For a file, the method recurses on the parent,
     * which then resolves to its own parent. Any other path resolves to its parent, or to itself
     * if it has none. Example: /a/b/c.srt gives /a, the directory /a/b gives /a, and /a gives /.
     */
    public static File resolveDirectory(File file) {
        // The root has no parent to resolve to.
        if (file.getPath().equals(new File("/").getPath())) return file;
        if (file.isFile() && file.getParentFile() != null) return resolveDirectory(file.getParentFile());
        if (file.getParentFile() != null) file = file.getParentFile();
        return file;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A context that does not implement CompletionCallback throws ClassCastException here;
            // it is printed and listener stays null, so FileViewHolder delivers no result.
            listener = (CompletionCallback) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        return new FileListLoader(this, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.frag_filepick,
                viewGroup, false);
        RecyclerView recyclerView = inflate.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // onLoadFinished and onLoaderReset write into this adapter, so it has to exist before
        // onViewCreated starts the loader.
        recyclerView.setAdapter(adapter = new FileListAdapter(this));
        TextView textView = inflate.findViewById(R.id.txt_dir);
        pathView = textView;
        File file = currentDir;
        if (file != null && textView != null) {
            textView.setText(file.getPath());
        }
        return inflate;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object obj) {
        // A finished reload invalidates any remembered per-directory selection state.
        SortedList sortedList = (SortedList) obj;
        selectedFiles.clear();
        checkedItems.clear();
        adapter.list = sortedList;
        adapter.notifyDataSetChanged();
        TextView textView = pathView;
        if (textView != null) {
            textView.setText(currentDir.getPath());
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.list = null;
        adapter.notifyDataSetChanged();
    }

    /**
     * Used for going both down and up. The selection is cleared before the reload so no file from
     * the old directory survives. restartLoader also drops any load still running for the previous
     * directory.
     */
    public void navigateTo(File file) {
        currentDir = file;
        selectedFiles.clear();
        checkedItems.clear();
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Requires currentDir to be non-null; onViewCreated assigns it on first creation.
        bundle.putString(KEY_CURRENT_PATH, currentDir.toString());
        bundle.putBoolean(KEY_ALLOW_MULTIPLE, allowMultiple);
        bundle.putBoolean(KEY_ALLOW_DIR_CREATE, allowDirCreate);
        bundle.putInt(KEY_MODE, mode);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Restoration runs only while currentDir is null. Saved instance state takes priority over
        // the fragment arguments, and each flag keeps its current value when its key is missing.
        if (currentDir == null) {
            if (bundle != null) {
                mode = bundle.getInt(KEY_MODE, mode);
                allowDirCreate = bundle.getBoolean(KEY_ALLOW_DIR_CREATE, allowDirCreate);
                allowMultiple = bundle.getBoolean(KEY_ALLOW_MULTIPLE, allowMultiple);
                currentDir = new File(bundle.getString(KEY_CURRENT_PATH));
            } else if (getArguments() != null) {
                mode = getArguments().getInt(KEY_MODE, mode);
                allowDirCreate = getArguments().getBoolean(KEY_ALLOW_DIR_CREATE, allowDirCreate);
                allowMultiple = getArguments().getBoolean(KEY_ALLOW_MULTIPLE, allowMultiple);
                if (getArguments().containsKey(KEY_START_PATH)) {
                    currentDir = new File(getArguments().getString(KEY_START_PATH));
                }
            }
            // A missing start path, or one that does not exist or is not a directory, falls back
            // to the external storage directory.
            try {
                if (currentDir == null) currentDir = Environment.getExternalStorageDirectory();
                if (!currentDir.exists() || !currentDir.isDirectory()) currentDir = Environment.getExternalStorageDirectory();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // restartLoader rather than initLoader, so every new view starts a fresh listing of
        // currentDir.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }
}
