/*
 * Stand-in wiring for the Android media host under Robolectric (test scope: it uses Robolectric's
 * API). register() indexes a folder with the media provider stand-in (authority "media"), lets
 * ShadowMediaPlayer play each indexed audio/video file for its real duration (a file that cannot
 * be read fails to prepare), and answers the scan broadcast. Tests and the start command call it.
 */
package standin.media;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;

import androidx.core.content.ContextCompat;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

public final class MediaStandIns {
    private MediaStandIns() {
    }

    /** Indexes folder into a new media provider and returns it. */
    public static MediaStoreStandIn register(Context context, File folder) {
        MediaStoreStandIn.root = folder;
        MediaStoreStandIn.listener = (path, uri, type, durationMs, playable) -> {
            if (type == MediaStoreStandIn.TYPE_IMAGE) {
                return;
            }
            for (DataSource ds : new DataSource[]{DataSource.toDataSource(path), DataSource.toDataSource(uri.toString())}) {
                if (playable) {
                    ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
                } else {
                    ShadowMediaPlayer.addException(ds, new IOException("cannot play " + path));
                }
            }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        MediaStoreStandIn provider = Robolectric.buildContentProvider(MediaStoreStandIn.class).create(info).get();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        filter.addDataScheme("content");
        ContextCompat.registerReceiver(context.getApplicationContext(), new MediaStoreStandIn.ScanReceiver(), filter,
                ContextCompat.RECEIVER_EXPORTED);
        return provider;
    }
}
