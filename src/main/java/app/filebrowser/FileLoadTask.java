/*
 * Lists the current directory for the folder browser. doInBackground keeps readable audio files
 * and readable, non-filtered directories that contain audio. It sorts each group by lower-cased
 * name, puts folders first, may prepend a "..." parent marker, and returns a File[] or null.
 * onPostExecute stores a non-null result in viewModel.entries, hands it and the selection to the
 * adapter, refreshes the list and can restore the scroll position. onPreExecute shows the progress
 * bar that onPostExecute hides; the cancelled flag is checked at the start, for each entry and
 * before results are applied.
 */
package app.filebrowser;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.FolderAdapter;
import asynctask.BaseAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileLoadTask extends BaseAsyncTask {
    public final FolderFragment fragment;
    /**
     * When set, onPostExecute clears viewModel.cachedPaths and sets it to null.
     */
    public final boolean clearSelection;
    /**
     * When set, the first visible row and its pixel offset are captured before the data swap and
     * restored after it.
     */
    public final boolean keepScroll;
    /**
     * appendParent and restoreScroll are read only when the listing comes out empty.
     */
    public final boolean appendParent;
    public final boolean restoreScroll;

    public FileLoadTask(FolderFragment fragment, boolean clearSelection, boolean keepScroll,
                        boolean appendParent, boolean restoreScroll) {
        super();
        this.fragment = fragment;
        this.clearSelection = clearSelection;
        this.keepScroll = keepScroll;
        this.appendParent = appendParent;
        this.restoreScroll = restoreScroll;
    }

    @Override
    public final Object doInBackground(Object... params) {
        // Check if task was cancelled
        if (this.cancelled) {
            return null;
        }

        FolderFragment folderFragment = this.fragment;

        try {
            // Load file entries for current directory
            File currentDir = folderFragment.viewModel.currentDir;
            // listFiles returns null when currentDir is not a directory or cannot be read, and the
            // listing is then empty.
            File[] dirEntries = currentDir.listFiles();

            // Separate files and directories for sorting
            List files = new ArrayList();
            List directories = new ArrayList();

            if (dirEntries != null && dirEntries.length > 0) {
                for (File entry : dirEntries) {
                    // This is checked for each entry, so a cancelled task stops partway through a
                    // large directory.
                    if (this.cancelled) {
                        return null;
                    }

                    if (entry.canRead()) {
                        boolean isDirectory = entry.isDirectory();

                        if (isDirectory) {
                            // These checks skip hidden directories, directories holding a .nomedia
                            // file, and paths under /proc/, /sys/ and /dev/. If one of the checks
                            // throws, the error is logged and the directory still goes on to the
                            // audio check.
                            try {
                                if (entry.isHidden()) {
                                    continue;
                                }

                                String folderPath = entry.getAbsolutePath();

                                File noMediaFile = new File(folderPath + "/.nomedia");
                                boolean noMediaExists = noMediaFile.exists();

                                if (noMediaExists) {
                                    continue;
                                }

                                String procPath = "/proc/";
                                boolean isProcPath = folderPath.startsWith(procPath);

                                if (isProcPath) {
                                    continue;
                                }

                                String sysPath = "/sys/";
                                boolean isSysPath = folderPath.startsWith(sysPath);

                                if (isSysPath) {
                                    continue;
                                }

                                String devPath = "/dev/";
                                boolean isDevPath = folderPath.startsWith(devPath);

                                if (isDevPath) {
                                    continue;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            String entryPath = entry.getAbsolutePath();
                            // A directory is listed only when hasAudioFiles reports audio under
                            // its path.
                            boolean hasAudioFiles = folderFragment.hasAudioFiles(entryPath);
                            if (hasAudioFiles) {
                                directories.add(entry);
                            }

                        } else {
                            String fileName = entry.getName();
                            boolean isAudioFile = FolderFragment.isAudioFile(fileName);

                            if (isAudioFile) {
                                files.add(entry);
                            }
                        }
                    }
                }
            }

            // Sort files and folders separately by name
            SortComparator fileComparator = new SortComparator(0);
            Collections.sort(files, fileComparator);

            SortComparator folderComparator = new SortComparator(0);
            Collections.sort(directories, folderComparator);

            // Combine folders and files
            files.addAll(0, directories);

            // Check if directory has any accessible items
            boolean shouldAppendParent = files.isEmpty();
            if (shouldAppendParent) {
                folderFragment.resetSavedPath();

                // For an empty listing with appendParent set, restoreScroll chooses between
                // listing the storage roots and clearing canGoUp. With canGoUp cleared, no "..."
                // marker is added below.
                if (this.appendParent) {
                    boolean isRestoringScroll = this.restoreScroll;
                    if (isRestoringScroll) {
                        List storageRoots = folderFragment.getStorageRoots();
                        files.addAll(storageRoots);
                    } else {
                        // Mark that we can't navigate up
                        folderFragment.viewModel.canGoUp = false;
                    }
                }
            }

            // Add parent navigation marker
            if (folderFragment.viewModel.canGoUp) {
                // A File named "..." marks the parent row; FileClickListener treats position 0 as
                // "go up" whenever canGoUp is set.
                File parentMarker = new File("...");
                files.add(0, parentMarker);
            }

            // Convert to array
            boolean hasItems = files.isEmpty();
            File[] loadedFiles = null;

            if (!hasItems) {
                int fileCount = files.size();
                File[] fileArray = new File[fileCount];
                loadedFiles = (File[]) files.toArray(fileArray);
            }

            return loadedFiles;

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public final void onPostExecute(Object loadedEntries) {
        // A cancelled task applies nothing and leaves the progress bar as it is.
        if (this.cancelled) {
            return;
        }

        FolderFragment folderFragment = this.fragment;
        View progressBar = folderFragment.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        // A null result leaves the previous entries and the adapter untouched; only the progress
        // bar is hidden.
        if (loadedEntries == null) {
            return;
        }

        // Save scroll position before updating data
        int scrollPosition = -1;
        int scrollOffset = -1;

        if (this.clearSelection) {
            FolderViewModel viewModel = folderFragment.viewModel;
            ArrayList cachedPaths = viewModel.cachedPaths;

            if (cachedPaths != null) {
                cachedPaths.clear();
                folderFragment.viewModel.cachedPaths = null;
            }
        }

        boolean keepScrollPosition = this.keepScroll;
        if (keepScrollPosition) {
            try {
                LinearLayoutManager layoutManager = folderFragment.layoutManager;
                // The offset is the first child's top edge minus the list's top padding. Example:
                // a top edge of -30 with 16 padding gives -46, a row partly scrolled off.
                scrollPosition = layoutManager.findFirstVisibleItemPosition();

                RecyclerView recyclerView = folderFragment.recyclerView;
                View firstView = recyclerView.getChildAt(0);

                if (firstView != null) {
                    RecyclerView recyclerView2 = folderFragment.recyclerView;
                    int top = firstView.getTop();
                    int paddingTop = recyclerView2.getPaddingTop();
                    scrollOffset = top - paddingTop;
                } else {
                    // With no child laid out, the offset defaults to 0.
                    scrollOffset = 0;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Update view model with loaded entries
        File[] entries = (File[]) loadedEntries;
        folderFragment.viewModel.entries = entries;

        // Update UI components
        folderFragment.updatePinIcon();

        FolderAdapter adapter = folderFragment.adapter;
        File[] currentEntries = folderFragment.viewModel.entries;
        ArrayList selected = folderFragment.viewModel.selected;

        FolderAdapter fileAdapter = adapter;
        File[] fileList = currentEntries;
        ArrayList selectedItems = selected;

        // The adapter gets the same array and selection list objects that the view model holds.
        fileAdapter.entries = fileList;
        fileAdapter.selected = selectedItems;

        RecyclerView.Adapter adapterRef = folderFragment.adapter;
        adapterRef.notifyDataSetChanged();

        // Restore scroll position
        boolean hasValidScroll = scrollPosition != -1;
        // Scrolling is restored only when a position was captured; findFirstVisibleItemPosition
        // returns -1 when no row is visible.
        if (keepScrollPosition && hasValidScroll) {
            LinearLayoutManager lm = folderFragment.layoutManager;
            int posToScroll = scrollPosition;
            int offsetToScroll = scrollOffset;
            lm.scrollToPositionWithOffset(posToScroll, offsetToScroll);
        }

        // Fast scrolling is switched on after each applied load.
        folderFragment.fastScroll.enabled = true;
    }

    @Override
    public final void onPreExecute() {
        fragment.progressBar.setVisibility(View.VISIBLE);
    }
}
