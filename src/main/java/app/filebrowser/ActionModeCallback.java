/*
 * Runs the contextual multi-select bar of the folder list. It inflates the bar's menu, turns a
 * chosen menu item into a media store action over the selected rows, and clears the selection when
 * the bar closes. onActionItemClicked reads the fragment's view model entries and selected
 * positions and splits them into folder paths and file paths, leaving out excluded folders. It
 * resolves both lists to ids through MediaStoreUtils, concatenates them and passes the menu item
 * id along with an ActionModeFinisher. onDestroyActionMode sets viewModel.actionMode to null, and
 * FileClickListener and FileLongClickListener read that field to choose between selecting and
 * navigating.
 */
package app.filebrowser;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.background.ActionModeFinisher;
import app.media.MediaStoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import mp3.music.download.player.music.search.R;

public final class ActionModeCallback implements ActionMode.Callback {

    public final FolderFragment fragment;

    public ActionModeCallback(FolderFragment folderFragment) {
        this.fragment = folderFragment;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        String[] folderPaths;
        int itemId = menuItem.getItemId();

        // Cancel only finishes the mode; onDestroyActionMode then clears the selection and redraws
        // the list.
        if (itemId == R.id.action_modecancel) {
            if (actionMode != null) {
                actionMode.finish();
            }
            return true;

        } else {
            FolderFragment folderFragment = this.fragment;
            FolderViewModel viewModel = folderFragment.viewModel;

            // folderPaths stays null when entries is null or the loop throws, and that null is
            // what getSongIdsByPaths receives below.
            folderPaths = null;
            File[] entries = viewModel.entries;
            int startIndex;

            if (entries != null) {
                try {
                    // selected holds Integer positions that index into viewModel.entries.
                    ArrayList selectedPositions = viewModel.selected;
                    ArrayList folders = new ArrayList();
                    // The excluded list is fetched once per click; when it is null, no folder
                    // counts as excluded.
                    ArrayList excludedFolders = MediaStoreUtils.getExcludedDirs(folderFragment.getActivity());
                    Iterator paths = selectedPositions.iterator();

                    while (paths.hasNext()) {
                        startIndex = (Integer) paths.next();
                        // Negative positions are skipped here and in the file loop below.
                        if (startIndex >= 0) {
                            FolderViewModel styles = folderFragment.viewModel;
                            // A position past the end of entries throws here, and the catch below
                            // then leaves folderPaths null, so no folder ids are sent for any
                            // selected row.
                            boolean isDirectory = styles.entries[startIndex].isDirectory();

                            if (isDirectory) {
                                String folderPath = folderFragment.viewModel.entries[startIndex].getAbsolutePath();
                                boolean isExcluded = false;

                                if (folderPath != null) {
                                    if (excludedFolders != null) {
                                        isExcluded = excludedFolders.contains(folderPath);
                                    } else {
                                        isExcluded = false;
                                    }
                                }

                                if (folderPath != null && !isExcluded) {
                                    folders.add(folderFragment.viewModel.entries[startIndex].getAbsolutePath());
                                }
                            }
                        }
                    }

                    // toArray with an array of the exact size fills and returns that same array.
                    String[] pathArray = new String[folders.size()];
                    folderPaths = (String[]) folders.toArray(pathArray);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // A second pass over the same selection collects plain files. Directory positions are
            // skipped here and file positions were skipped above, so each selected position lands
            // in at most one of the two lists.
            String[] filePaths = null;
            FolderViewModel fileViewModel = folderFragment.viewModel;
            if (fileViewModel.entries != null) {
                try {
                    ArrayList selectedFiles = fileViewModel.selected;
                    ArrayList filePathsList = new ArrayList();

                    Iterator iterator2 = selectedFiles.iterator();
                    while (iterator2.hasNext()) {
                        int fileIndex = (Integer) iterator2.next();
                        if (fileIndex < 0) {
                            continue;
                        }
                        boolean isDirectory = folderFragment.viewModel.entries[fileIndex].isDirectory();

                        if (!isDirectory) {
                            filePathsList.add(folderFragment.viewModel.entries[fileIndex].getAbsolutePath());
                        }
                    }

                    String[] fileArray = new String[filePathsList.size()];
                    filePaths = (String[]) filePathsList.toArray(fileArray);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            FragmentActivity activity = folderFragment.getActivity();
            long[] folderIds = MediaStoreUtils.getSongIdsByPaths(activity, folderPaths);

            FragmentActivity activity2 = folderFragment.getActivity();
            long[] fileIds = MediaStoreUtils.getIdsForFilePaths(activity2, filePaths);

            // When both lookups return null, no action runs and the bar stays open.
            if (folderIds == null && fileIds == null) {
                return true;
            }

            // Folder ids go first and file ids follow; totalSize is always 0 and serves as the
            // start offset. Example: folderIds {5,6} and fileIds {9} give mergedArray {5,6,9}, and
            // a null side contributes length 0.
            int totalSize = 0;
            int firstArrayLength = folderIds == null ? 0 : folderIds.length;
            int secondArrayLength = fileIds == null ? 0 : fileIds.length;
            long[] mergedArray = new long[firstArrayLength + secondArrayLength];

            startIndex = folderIds == null ? 0 : folderIds.length;
            if (folderIds != null) {
                System.arraycopy(folderIds, totalSize, mergedArray, totalSize, startIndex);
            }

            int sourceLength = folderIds == null ? 0 : folderIds.length;
            int targetLength = fileIds == null ? 0 : fileIds.length;
            if (fileIds != null) {
                System.arraycopy(fileIds, totalSize, mergedArray, sourceLength, targetLength);
            }

            FragmentActivity targetActivity = folderFragment.getActivity();
            // Kind 0 takes the default branch of onComplete, which finishes this action mode once
            // the action reports done.
            ActionModeFinisher finisher = new ActionModeFinisher(actionMode, 0); // finishes the action mode on complete
            int actionKind = itemId;

            // The menu item id itself is passed as the action kind, so the ids declared in
            // action_mode_fragments are what MediaStoreUtils dispatches on.
            MediaStoreUtils.runWithCallback(actionKind, targetActivity, finisher, mergedArray);
        }

        return true;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.action_mode_fragments, menu);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        FolderFragment folderFragment = this.fragment;
        FolderViewModel viewModel = folderFragment.viewModel;
        // With actionMode null again, taps navigate and play instead of toggling selection.
        viewModel.actionMode = null;

        ArrayList selected = viewModel.selected;
        // Clearing the list and rebinding every row removes the selection highlight from the whole
        // list.
        if (selected != null) {
            selected.clear();
            RecyclerView recyclerView = folderFragment.recyclerView;
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework that the menu was not changed here.
        return false;
    }
}
