package app.playback.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import app.ui.adapter.TrackCursorAdapter;
import app.dispatch.ActionDispatcher;
import mp3.music.download.player.music.search.R;
import app.media.AppUtils;
import app.media.MediaStoreUtils;

public final class AlbumPreviewTask implements Runnable {
    public final int position;
    public final ActionDispatcher holder;

    public AlbumPreviewTask(ActionDispatcher holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void run() {
        TrackCursorAdapter trackCursorAdapter = (TrackCursorAdapter) ((AlbumFragment) this.holder.target).recyclerView.getAdapter();
        Cursor mCursor = trackCursorAdapter.cursor;
        // With no cursor or an empty one there is nothing to open, so the run ends silently.
        if (mCursor == null) {
            return;
        }
        if (mCursor.getCount() < 1) {
            return;
        }
        // An exception while moving the cursor is logged and ends the run before anything is
        // paused.
        try {
            mCursor.moveToPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        long songId = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media._ID));

        MediaStoreUtils.pauseIfPlaying();
        Context context = ((AlbumFragment) this.holder.target).getActivity();
        try {
            String path = MediaStoreUtils.getPathById(context, songId);
            // A null path or a file no longer on disk shows the file-not-found toast instead of
            // launching.
            if (path != null && new File(path).exists()) {
                Uri uriForFile = FileProvider.getUriForFile(context,
                        "mp3.music.download.player.music.search.provider", new File(path));

                Intent intent = new Intent();

                intent.setAction(Intent.ACTION_VIEW);
                Bundle bundle = new Bundle();
                bundle.putBoolean(AppUtils.SHOW_AD_OPEN_WITH_KEY, false);
                intent.putExtras(bundle);
                // Naming the component sends the intent to that one activity, so no app chooser is
                // shown.
                intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".activity.Audio_preview"));
                intent.setDataAndType(uriForFile, "audio/*");

                context.startActivity(intent);

            } else {
                Toast.makeText(context, context.getResources().getString(R.string.filenotfound), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
