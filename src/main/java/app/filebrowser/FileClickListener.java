/*
 * Handles taps on folder list rows. Outside action mode, position 0 while canGoUp is set is the
 * parent marker and goes up. A directory row opens by setting currentDir and reloading, unless the
 * folder is excluded, in which case its row menu button is clicked instead. A file row posts an
 * ActionRunnable of kind 0 to start playback. Inside action mode, a tap toggles the row's
 * selection and redraws only that row.
 */
package app.filebrowser;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.FolderAdapter;
import app.ads.OnItemClickListener;
import app.media.MediaStoreUtils;

import java.io.File;
import java.util.ArrayList;

import mp3.music.download.player.music.search.R;

public final class FileClickListener implements OnItemClickListener {

    public final FolderFragment fragment;

    public FileClickListener(FolderFragment folderFragment) {
        this.fragment = folderFragment;
    }

    @Override
    public final void onItemClick(int position, View clickedView) {
        // Taps arriving through this same listener are handled one at a time.
        synchronized (this) {
            FolderFragment folderFragment = this.fragment;
            FolderViewModel viewModel = folderFragment.viewModel;

            if (viewModel.actionMode == null) {
                // When canGoUp is set, FileLoadTask puts a "..." marker at index 0, so that
                // position means the parent directory.
                boolean isDirectory = viewModel.canGoUp && position == 0;

                if (!isDirectory) {
                    File[] entries = viewModel.entries;
                    if (entries == null) {
                        return;
                    } else if (entries.length < 1) {
                        return;
                    } else {
                        try {
                            // true when the clicked entry is a directory.
                            boolean isFile = entries[position].isDirectory();

                            if (isFile) {
                                String folderPath = entries[position].getAbsolutePath();
                                boolean isFolderExcluded = false;

                                if (folderPath != null) {
                                    // Check if folder is in excluded list
                                    ArrayList excludedFolders = MediaStoreUtils.getExcludedDirs(folderFragment.getActivity());
                                    if (excludedFolders != null) {
                                        isFolderExcluded = excludedFolders.contains(folderPath);
                                    }
                                }

                                // An excluded folder opens its row menu instead; if the row has no
                                // img_menu view, the code falls through and opens the folder
                                // anyway.
                                if (isFolderExcluded) {
                                    // Click the menu button for this view
                                    View menuButton = clickedView.findViewById(R.id.img_menu);
                                    if (menuButton != null) {
                                        menuButton.performClick();
                                        return;
                                    }
                                }

                                // Navigate into folder: update current directory
                                File clickedItem = entries[position];
                                // currentDir and canGoUp must be set before loadFiles, because the
                                // load task lists currentDir and adds the "..." marker only when
                                // canGoUp is set.
                                viewModel.currentDir = clickedItem;
                                viewModel.canGoUp = true;
                                folderFragment.loadFiles(false, false, false, false);

                            } else {
                                // Defer playback of the clicked file
                                Handler handler = new Handler();
                                ActionRunnable itemClickRunnable = new ActionRunnable(this, position, 0); // kind 0: play from the clicked file
                                handler.post(itemClickRunnable);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                } else {
                    // Navigate to parent directory
                    folderFragment.goUp(true);
                }
                return;

            } else {
                // Select/toggle item in action mode
                FolderFragment.toggleSelection(folderFragment, position);

                // Update item UI
                RecyclerView recyclerView = folderFragment.recyclerView;
                ((FolderAdapter) recyclerView.getAdapter()).notifyItemChanged(position);
                return;
            }
        }
    }
}
