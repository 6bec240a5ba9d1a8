/*
 * Serves two roles. As a row popup menu handler, kind picks the type of target and the action
 * taken for a menu item id on row lastIndex. Built with no arguments, it picks random indexes with
 * kind 1 and a Random target, and lastIndex keeps the previous pick.
 * MediaStoreUtils.getSongsInFolder also returns one as a pair of a long[] of ids in target and a
 * position in lastIndex.
 */
package app.filebrowser;

import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Random;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.vid.VideoItem;

import app.media.MediaStoreUtils;
import videos.AdapterListener;
import app.ads.OnIndexChangedListener;
import app.video.helper.VideoPlaylistHelper;

public final class MenuDispatcher implements OnIndexChangedListener {
    public final int kind;
    public final Object target;
    /**
     * This is the row the menu was opened on in menu use, and the previous pick in random use.
     */
    public int lastIndex;

    public MenuDispatcher(Object target, int lastIndex, int kind) {
        super();
        this.kind = kind;
        this.target = target;
        this.lastIndex = lastIndex;
    }

    /**
     * lastIndex starts at 0, so the first pick avoids 0 whenever bound is greater than 1.
     */
    public MenuDispatcher() {
        super();
        this.kind = 1;
        this.target = new Random();
    }

    // Picks a random index below bound, different from the last one when bound allows it
    public int nextRandomIndex(int bound) {
        Random random = (Random) this.target;
        int newIndex;
        int lastIdx = this.lastIndex;

        // With bound 1 the only value is 0, and the loop ends after one draw even if it repeats.
        // With bound 5 and last pick 2, it draws until the result is not 2. A bound of 0 or less
        // makes nextInt throw IllegalArgumentException.
        do {
            newIndex = random.nextInt(bound);
            if (newIndex != lastIdx) break;
        } while (bound > 1);

        this.lastIndex = newIndex;
        return newIndex;
    }

    // kind 0: FolderFragment file menu
    // kind 2: video folder menu, run later through ActionRunnable
    // other kinds: video list item menu
    @Override
    public void onIndexChanged(int menuItemId) {
        switch (kind) {
            default: {
                // Handle video item actions
                AdapterListener adapterListener = (AdapterListener) this.target;
                // lastIndex is the adapter position the menu was opened for; a null item makes the
                // menu do nothing.
                VideoItem videoItem = adapterListener.adapter.getItem(lastIndex);

                if (videoItem != null) {
                    FragmentActivity activity = adapterListener.getActivity();

                    if (menuItemId == R.id.action_details) {
                        MediaStoreUtils.showFileInfo(activity, videoItem.id, true);
                    } else {
                        // Get file path
                        String fileUrl = videoItem.path;

                        // The two converter calls differ only in their last flag.
                        if (menuItemId == R.id.action_video_to_mp3) {
                            // Open converter dialog
                            VideoPlaylistHelper.openConverter((AppCompatActivity) adapterListener.getActivity(), fileUrl, true);
                        } else if (menuItemId == R.id.action_video_cutter) {
                            // Open converter dialog for cutting
                            VideoPlaylistHelper.openConverter((AppCompatActivity) adapterListener.getActivity(), fileUrl, false);
                        } else {
                            // Handle other video actions
                            ArrayList videoPaths = new ArrayList();
                            videoPaths.add(fileUrl);
                            VideoPlaylistHelper.handleMenuAction(adapterListener.getContext(), videoPaths, menuItemId, null);
                        }
                    }
                }
                return;
            }

            case 0: {
                FolderFragment folderFragment = (FolderFragment) this.target;
                int index = lastIndex;

                FragmentActivity activity = folderFragment.getActivity();
                String filePath = folderFragment.viewModel.entries[index].getAbsolutePath();
                // The single file's path is resolved to media store ids; a null result makes the
                // menu do nothing.
                long[] selectedIds = MediaStoreUtils.getIdsForFilePaths(activity, new String[]{filePath});

                if (selectedIds != null) {
                    FragmentActivity context = folderFragment.getActivity();
                    // No completion callback is passed, because there is no action mode to close.
                    MediaStoreUtils.runWithCallback(menuItemId, context, null, selectedIds);
                }
                return;
            }

            case 2: {
                // Kind 5 reaches the default branch of ActionRunnable, which reads this
                // dispatcher's target and lastIndex when the posted runnable runs.
                Handler handler = new Handler();
                ActionRunnable actionRunnable = new ActionRunnable(this, menuItemId, 5); // kind 5: video folder menu action
                handler.post(actionRunnable);
                return;
            }
        }
    }
}
