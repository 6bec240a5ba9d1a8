/*
 * Runnable that performs one menu action on a set of media ids, choosing the MediaStoreUtils or
 * PlaylistHelper call by comparing the stored action id with menu resource ids. The action,
 * context, ids and callback are fixed at construction, so every run repeats the same action. After
 * the action, whether it succeeded or threw, the optional callback is invoked.
 */
package app.media;

import android.app.Activity;
import android.content.Context;

import app.playlist.PlaylistHelper;

import mp3.music.download.player.music.search.R;

public final class MediaActionTask implements Runnable {
    public final int actionId;
    public final Context context;
    public final long[] ids;
    public final CompletionCallback callback;

    public MediaActionTask(int actionId, Context context, CompletionCallback callback, long[] ids) {
        this.actionId = actionId;
        this.context = context;
        this.ids = ids;
        this.callback = callback;
    }

    public final void run() {
        int id = this.actionId;
        long[] ids = this.ids;
        Context context = this.context;
        // Single-item actions from edit tag to search read only ids[0]; an empty array throws
        // there, the exception is printed, and the callback still runs.
        try {
            if (id == R.id.action_play) {
                MediaStoreUtils.playAll(context, ids, 0, false);
            } else if (id == R.id.action_playnext) {
                MediaStoreUtils.addToPlaylist(context, ids, 2);
            } else if (id == R.id.action_addtoqueue || id == R.id.action_addtoqueue_all) {
                MediaStoreUtils.addToPlaylist(context, ids, 3);
            } else if (id == R.id.action_addtoplaylist) {
                PlaylistHelper.showAddDialog(context, ids);
            } else if (id == R.id.action_send) {
                MediaStoreUtils.shareTracks(context, ids);
            } else if (id == R.id.action_delete) {
                // Delete and rename cast the context to Activity; any other context type throws
                // ClassCastException, which is caught below.
                MediaStoreUtils.startAudioAccess((Activity) context, ids);
            } else if (id == R.id.action_rename) {
                MediaStoreUtils.startAudioAccess((Activity) context, ids, 501);
            } else if (id == R.id.action_edittag) {
                MediaStoreUtils.editTag(context, ids[0], null);
            } else if (id == R.id.action_cut) {
                MediaStoreUtils.openAudioEditor(context, ids[0]);
            } else if (id == R.id.action_ringtone) {
                MediaStoreUtils.setRingtone(context, ids[0]);
            } else if (id == R.id.action_details) {
                MediaStoreUtils.showFileInfo(context, ids[0], false);
            } else if (id == R.id.action_search) {
                MediaStoreUtils.searchSong(context, ids[0], 103);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after both success and a caught failure, so callers cannot tell the two apart
        // from the callback.
        CompletionCallback callback = this.callback;
        if (callback != null) {
            callback.onComplete();
        }
    }
}
