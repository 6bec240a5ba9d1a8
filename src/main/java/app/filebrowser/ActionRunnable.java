/*
 * Holds a deferred UI action that is posted to a Handler; kind decides both what target is cast to
 * and what run does. The default branch (MenuDispatcher posts kind 5) applies a menu action to a
 * video folder. Kind 0 plays an audio file from the folder list, scanning it first if it is not
 * yet in the media store. Kind 1 starts a main-activity action after a permission check, and kind
 * 2 steps an audio editor to a zoom level. Kinds 3 and 4 set a color panel and a dial value. The
 * meaning of index depends on kind, and a target of the wrong type throws ClassCastException.
 */
package app.filebrowser;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;

import app.playback.service.PlaybackService;
import app.media.MediaStoreUtils;
import app.permission.PermissionUtils;
import videos.DirectoryListener;
import app.ui.list.DirectoryAdapter;
import app.video.helper.MediaItem;
import app.video.helper.PlaybackSnapshot;
import app.video.helper.VideoPlaylistHelper;

import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.cutter.AudioEditor;
import mp3.music.download.player.music.search.cutter.EditorGraph;
import mp3.music.download.player.music.search.dialview.DialView;

import com.jaredrummler.android.colorpicker.ColorPanelView;

public final class ActionRunnable implements Runnable {

    public final int kind;
    public final Object target;
    /**
     * This is a menu item id for the default kind, a list position for kind 0, an action id for
     * kind 1, a zoom level for kind 2, a color int for kind 3 and a dial value for kind 4.
     */
    public final int index;

    public ActionRunnable(Object target, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void run() {
        int index = this.index;
        Object target = this.target;
        switch (kind) {
            // Reached with kind 5 from MenuDispatcher: index is the menu item id, and the
            // dispatcher's lastIndex is the row it was opened on.
            default: {
                MenuDispatcher menuDispatcher = (MenuDispatcher) target;
                DirectoryAdapter adapter = ((DirectoryListener) menuDispatcher.target).adapter;
                if (adapter != null) {
                    ArrayList items = adapter.items;
                    MediaItem item = null;
                    if (items != null) {
                        item = (MediaItem) items.get(menuDispatcher.lastIndex);
                    }
                    if (item != null) {
                        // The item's positionMs, turned into a string, is the only selection
                        // argument for the video path query.
                        String bucketIdStr = String.valueOf(((PlaybackSnapshot) item).positionMs);
                        String[] selectionArgs = new String[]{bucketIdStr};

                        DirectoryListener listener = (DirectoryListener) menuDispatcher.target;
                        Context context = listener.getContext();
                        ArrayList videoIds = VideoPlaylistHelper.queryVideoPathsByBucket(context, selectionArgs);

                        VideoPlaylistHelper.handleMenuAction(listener.getContext(), videoIds, index, null);
                    }
                }
                return;
            }

            case 0: {
                FileClickListener clickListener = (FileClickListener) target;
                try {
                    Fragment fragment = clickListener.fragment;
                    final FolderFragment folderFragment = clickListener.fragment;

                    FragmentActivity activity = fragment.getActivity();
                    File entry = folderFragment.viewModel.entries[index];

                    // The returned MenuDispatcher is used as a pair: target holds the song ids
                    // found in the folder, and lastIndex is the position of this file among them,
                    // or -1 when it is absent.
                    MenuDispatcher folderSongs = MediaStoreUtils.getSongsInFolder(activity, entry);
                    int folderType = folderSongs.lastIndex;

                    // Not found among the folder's songs: scan the file first
                    if (folderType == -1) {
                        FragmentActivity dialogActivity = folderFragment.getActivity();
                        File dirFile = folderFragment.viewModel.entries[index];
                        // Scans before playing so the file can reach the media store; the ids
                        // are fetched again after the scan.
                        MediaStoreUtils.scanMediaFiles(dialogActivity, dirFile, true);
                        // The lookup is repeated with the same activity and entry, so a file that
                        // the scan added now gets its position.
                        folderSongs = MediaStoreUtils.getSongsInFolder(activity, entry);
                        folderType = folderSongs.lastIndex;
                    }

                    // Get files and play them
                    long[] folderIds = (long[]) folderSongs.target;

                    FragmentActivity finalActivity = folderFragment.getActivity();
                    int startPosition = folderType;
                    long[] fileIds = folderIds;
                    // Starts at folderType; skipped while the file is still not found.
                    if (startPosition != -1) {
                        MediaStoreUtils.playAll(finalActivity, fileIds, startPosition, false);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }

            case 1: {
                MainActivity activity = (MainActivity) target;
                // Without the permission, run only requests it; startAction is not retried here
                // once it is granted.
                boolean audioAccess = PermissionUtils.hasPermission(activity);

                if (!audioAccess) {
                    PermissionUtils.requestPermission(activity);
                } else {
                    PlaybackService playbackService = MainActivity.playbackService;
                    activity.startAction(index);
                }
                return;
            }

            case 2: {
                AudioEditor editor = (AudioEditor) target;
                // The start marker gets focus before zooming, so the view is centered on it.
                editor.startMarker.requestFocus();
                editor.focusMarker(editor.startMarker);

                EditorGraph graph = editor.graph;
                // The two loops run until zoomLevel equals index. Example: at level 3 with index
                // 1, zoomOut runs until zoomLevel reads 1, and the second loop does not run.
                while (graph.zoomLevel > index) {
                    graph.zoomOut();
                }
                while (graph.zoomLevel < index) {
                    graph.zoomIn();
                }

                // The editor's scale is reapplied after the zoom change, and only then is the
                // display redrawn.
                editor.graph.applyScale(editor.scale);
                editor.updateDisplay();
                return;
            }

            case 3: {
                ((ColorPanelView) target).setColor(index);
                return;
            }

            case 4: {
                DialView dialView = (DialView) target;
                dialView.controller.update(index);
                return;
            }
        }
    }
}
