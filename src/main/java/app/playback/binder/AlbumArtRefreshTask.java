/*
 * Rewrites the tags of a file from a MetaTag that carries only the file and path, then hands
 * whatever readTag returns for artKey to saveTag, while a loading dialog that cannot be cancelled
 * stays on screen. onPreExecute builds and shows the dialog, and doInBackground runs the two
 * writes. Each write catches its own failures, so one failing does not skip the other.
 * onPostExecute rescans the path, dismisses the dialog, clears both image loader caches, deletes
 * the file named by artKey and reloads the album art for the activity's album. One second later it
 * posts ClearCacheTask(1) to announce the change.
 */
package app.playback.binder;

import android.os.Handler;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import app.media.AppUtils;
import app.media.MediaStoreUtils;
import asynctask.BaseAsyncTask;
import artwork.AlbumArtLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.Activity_EditTag;
import app.tags.MetaTag;

public final class AlbumArtRefreshTask extends BaseAsyncTask {
    /**
     * Used twice: as the key passed to readTag in the background step, and as the path of a file
     * deleted once the caches are cleared.
     */
    public final String artKey;
    public final Activity_EditTag activity;
    /**
     * Null until onPreExecute creates it; onPostExecute dismisses it only if it is still showing.
     */
    public AlertDialog progressDialog;
    public final String path;
    public final File file;

    public AlbumArtRefreshTask(Activity_EditTag activity, File file, String s, String s1) {
        this.activity = activity;
        this.file = file;
        this.path = s;
        this.artKey = s1;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        Activity_EditTag activity = this.activity;
        // Builds a MetaTag holding only the file and path, with both numeric fields at 0.
        MetaTag tagInfo = new MetaTag(null, null, null, this.file, this.path, 0, 0);
        // Exceptions and errors are only logged, so the saveTag step below still runs when writing
        // the tags fails.
        try {
            AppUtils.writeTagsToFile(tagInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Throwable th) {
            th.printStackTrace();
        }
        try {
            Activity_EditTag.saveTag(activity, activity, Activity_EditTag.readTag(activity, this.artKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        catch (Throwable th) {
            th.printStackTrace();
        }
        // TRUE is returned in every case, and onPostExecute never reads the result.
        return Boolean.TRUE;
    }

    @Override
    public final void onPostExecute(Object result) {
        try {
            // Asks the media store to rescan the edited path before the dialog closes.
            MediaStoreUtils.scanMediaFiles(this.activity, new File(this.path), false);
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            try {
                // The loader is checked before each cache is cleared, and each check fails
                // loudly if the loader was never initialised.
                if (!ImageLoader.getInstance().isInited()) {
                    throw new IllegalStateException("ImageLoader must be init with configuration before using");
                } else {
                    ImageLoader.getInstance().clearDiskCache();
                    if (!ImageLoader.getInstance().isInited()) {
                        throw new IllegalStateException("ImageLoader must be init with configuration before using");
                    }
                    ImageLoader.getInstance().clearMemoryCache();
                    // The art file is deleted only after both caches are cleared; if the loader is
                    // not initialised, the exception jumps past this line and the file is kept.
                    new File(this.artKey).delete();
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            AlbumArtLoader.getInstance().load(this.activity.preferences, this.activity.albumId, "content://media/external/audio/albumart/" + this.activity.albumId, this.activity.albumArtist);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        // Placed outside the try, so it is posted even when the rescan or the reload throws; mode
        // 1 makes ClearCacheTask post filedel after 1000 ms.
        new Handler().postDelayed(new ClearCacheTask(1), 1000);
    }

    @Override
    public final void onPreExecute() {
        Activity_EditTag activity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.loading));
        builder.setMessage(this.activity.getResources().getString(R.string.loading));
        activity = this.activity;
        builder.setView(new ProgressBar(activity));
        this.progressDialog = builder.create();
        // The user cannot cancel the dialog, so it stays until onPostExecute dismisses it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }
}
