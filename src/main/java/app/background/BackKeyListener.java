/*
 * Serves as one back-key listener for many list fragments. The type picks the fragment class that
 * owner is cast to and the state object to read. For most types, it consumes only the back key's
 * ACTION_DOWN, and only while that fragment has an action mode open. Type 2 is the folder browser:
 * there the key instead moves up a directory, or falls through at the top level or when the player
 * panel is expanded.
 */
package app.background;

import aby.slidinguu.panel.SlidingUpPanelLayout;

import android.view.KeyEvent;
import android.view.View;

import app.album.AlbumFragment;
import app.base.BaseFragment;
import videos.DirectoryListener;
import app.filebrowser.FolderFragment;
import app.filebrowser.FolderViewModel;
import app.ui.queue.QueueFragment;
import browser.BrowserFragment;
import songs.SongsFragment;
import app.ui.adapter2.PlaylistFragment;
import app.ui.duplicate.DuplicateFilesFragment;
import videos.AdapterListener;

import mp3.music.download.player.music.search.activity.MainActivity;

public final class BackKeyListener implements View.OnKeyListener {
    // Selects which kind of fragment the owner is
    public final int type;
    /**
     * Must be an instance of the class that its type's case casts to, or onKey throws
     * ClassCastException.
     */
    public final BaseFragment owner;

    public BackKeyListener(BaseFragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (type) {
            case 0:
                // Returns true only for a back ACTION_DOWN while a mode is open. The matching
                // ACTION_UP and every other key return false.
                final boolean result = keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && ((ArtistFragment) owner).viewModel.actionMode != null;
                return result;
            case 1:
                // Types 1, 7, 10 and 11 keep their action mode on a field named state instead of
                // viewModel.
                final boolean result2 = keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && ((BrowserFragment) owner).state.actionMode != null;
                return result2;

            // Traces for a back key: with no mode and canGoUp true, it calls goUp(false) and
            // returns true; with no mode at the top level, it returns false; with a mode open, it
            // returns true without moving; for ACTION_UP, it returns true. Any other key returns
            // false.
            case 2: {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        FolderFragment fragment = (FolderFragment) owner;
                        try {
                            // If the host is not a MainActivity, none of these checks run and a
                            // back press is consumed without any action.
                            if (fragment.getActivity() instanceof MainActivity) {
                                SlidingUpPanelLayout slidingPanel = ((MainActivity) fragment.getActivity()).slidingPanel;
                                // An expanded player panel gets the back key
                                if (slidingPanel != null && slidingPanel.state == aby.slidinguu.panel.PanelState.EXPANDED) {
                                    return handled;
                                }
                                FolderViewModel vm = fragment.viewModel;
                                if (vm.actionMode == null) {
                                    // At the top folder, it returns false so the host activity
                                    // handles back as usual.
                                    if (!vm.canGoUp) {
                                        return handled;
                                    }
                                    fragment.goUp(false);
                                }
                            }
                        } catch (Exception e) {
                            // After an error is logged, the back key is still consumed.
                            e.printStackTrace();
                        }
                    }
                    // This line is also reached for the back key's ACTION_UP, so both halves of
                    // the press are consumed.
                    handled = true;
                }
                return handled;
            }

            case 3:
                final boolean result3 = keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && ((AlbumFragment) owner).viewModel.actionMode != null;
                return result3;

            case 4:
                final boolean result5 = keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && ((QueueFragment) owner).viewModel.actionMode != null;
                return result5;

            case 5:
                // Types 5, 8 and the default each cast to a different AlbumFragment class, chosen
                // by its package.
                final boolean result4 = keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && ((app.album3.AlbumFragment) owner).viewModel.actionMode != null;
                return result4;

            case 6:
                final boolean result6 = keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && ((DuplicateFilesFragment) owner).viewModel.actionMode != null;
                return result6;

            case 7:
                final boolean result7 = keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && ((SongsFragment) owner).state.actionMode != null;
                return result7;

            case 8:
                final boolean result8 = keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && ((app.ui.adapter2.AlbumFragment) owner).viewModel.actionMode != null;
                return result8;

            case 9:
                final boolean result9 = keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && ((PlaylistFragment) owner).viewModel.actionMode != null;
                return result9;

            case 10:
                final boolean result10 = keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && ((DirectoryListener) owner).state.actionMode != null;
                return result10;

            case 11:
                final boolean result11 = keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && ((AdapterListener) owner).state.actionMode != null;
                return result11;

            // Every unlisted type lands here and assumes a ui.album.AlbumFragment owner (albums tab).
            default:
                final boolean result12 = keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && ((ui.album.AlbumFragment) owner).viewModel.actionMode != null;
                return result12;
        }
    }
}
