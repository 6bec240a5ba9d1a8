/*
 * Writes the tags held in a MetaTag to its file while a loading dialog that cannot be cancelled is
 * shown. When the write reports success, a DeferredAction built with code 5 and this task is run
 * on the UI thread. onPostExecute rescans the file's path, dismisses the dialog and, one second
 * later, posts ClearCacheTask(0), which sends the filedel event.
 */
package app.playback.binder;

import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import aby.slidinguu.panel.DeferredAction;
import app.media.AppUtils;
import app.media.MediaStoreUtils;
import asynctask.BaseAsyncTask;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.Activity_EditTag;
import app.tags.MetaTag;

public final class FileDeleteTask extends BaseAsyncTask {

    public final MetaTag fileInfo;
    public final Activity_EditTag activity;
    public AlertDialog progressDialog;

    public FileDeleteTask(Activity_EditTag activity, MetaTag info) {
        this.activity = activity;
        fileInfo = info;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        Activity_EditTag activity = this.activity;
        try {
            // Exceptions and errors from the write are only logged. doInBackground returns null in
            // every case, and onPostExecute never reads that result.
            if (AppUtils.writeTagsToFile(this.fileInfo)) {
                activity.runOnUiThread(new DeferredAction(5, this));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        catch (Throwable e1) {
            e1.printStackTrace();
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        try {
            // path is cast to String, so the MetaTag must carry a String path.
            MediaStoreUtils.scanMediaFiles(this.activity, new File((String) this.fileInfo.path), false);
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Handler handler = new Handler();
        handler.postDelayed(new ClearCacheTask(0), 1000);
    }

    @Override
    public final void onPreExecute() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(this.activity.getString(R.string.loading));
        builder.setCancelable(false);
        this.progressDialog = builder.create();
        this.progressDialog.show();
    }
}
