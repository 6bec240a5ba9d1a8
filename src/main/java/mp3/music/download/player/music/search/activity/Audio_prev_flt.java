package mp3.music.download.player.music.search.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import app.playback.binder.QueryCompleteHandler;
import app.video.listener.ActivityClickListener;
import mp3.music.download.player.music.search.R;

/**
 * "Open with" target that plays an audio file in the floating player (fltser): without the
 * draw-over-apps permission it asks for it (ActivityClickListener 4); otherwise it looks up the
 * file's album (QueryCompleteHandler 0, for the cover) and hands both to the service.
 */
public class Audio_prev_flt extends PermissionActivityWithEventBus {

    public Uri dataSource;
    public long albumId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = getIntent().getData();
        // With no data there is nothing to play.
        if (dataSource == null) {
            finish();
            return;
        }
        // Before Android 6 the overlay right comes with installation, so no check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.overlay_permi))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new ActivityClickListener(4, this))
                    .setOnDismissListener(dialog -> finish())
                    .show();
            return;
        }
        // Only album_id is asked for. albumId stays -1 when the query finds no row.
        new QueryCompleteHandler(this, getContentResolver(), 0)
                .startQuery(0, null, dataSource, new String[]{"album_id"}, null, null, null);
    }

    /** Starts the floating player with the file and its album, then closes. */
    public void refresh() {
        Intent intent = new Intent(this, fltser.class);
        intent.setData(dataSource);
        intent.putExtra("album_id", albumId);
        startService(intent);
        // This screen only hands the file over. Playback runs in fltser.
        finish();
    }
}
