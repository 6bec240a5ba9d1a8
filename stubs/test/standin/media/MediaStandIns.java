/*
 * Stand-in wiring for the Android media host under Robolectric (test scope: it uses Robolectric's
 * API). register() indexes a folder with the media provider stand-in (authority "media"), lets
 * ShadowMediaPlayer play each indexed audio/video file for its real duration (a file that cannot
 * be read fails to prepare), keeps the players the app makes (players), and answers the scan
 * broadcast; answerRequest() is the user's answer on the platform's confirmation of a delete
 * request. Tests and the start command call it.
 */
package standin.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;

import androidx.core.content.ContextCompat;

import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MediaStandIns {
    /** The app's players since register(), as Robolectric makes them (the visualizer stand-in captures what they play). */
    public static final List<ShadowMediaPlayer> players = new ArrayList<>();

    private MediaStandIns() {
    }

    /**
     * The user's answer on the platform's confirmation screen for the media request the activity
     * launched last (MediaStore.createDeleteRequest): when allowed, the items and their files are
     * deleted; then the activity gets RESULT_OK, or RESULT_CANCELED when denied.
     */
    public static void answerRequest(Activity activity, boolean allow) {
        ShadowActivity.IntentSenderRequest request = Shadows.shadowOf(activity).getLastIntentSenderRequest();
        if (allow) {
            for (Uri uri : MediaStoreStandIn.instance.deleteRequest) {
                MediaStoreStandIn.instance.delete(uri, null, null);
            }
        }
        MediaStoreStandIn.instance.deleteRequest.clear();
        Shadows.shadowOf(activity).callOnActivityResult(request.requestCode,
                allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /** Indexes folder into a new media provider and returns it. */
    public static MediaStoreStandIn register(Context context, File folder) {
        MediaStoreStandIn.root = folder;
        MediaStoreStandIn.listener = (path, uri, type, durationMs, playable) -> {
            if (type == MediaStoreStandIn.TYPE_IMAGE) {
                return;
            }
            // the player takes a file by its path, its file: uri (as Android plays it) or its content uri
            for (DataSource ds : new DataSource[]{DataSource.toDataSource(path), DataSource.toDataSource(uri.toString()),
                    DataSource.toDataSource(android.net.Uri.fromFile(new File(path)).toString())}) {
                if (playable) {
                    // A preparation delay of 0 makes prepare finish at once, where a device takes
                    // time to open the file.
                    ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
                } else {
                    ShadowMediaPlayer.addException(ds, new IOException("cannot play " + path));
                }
            }
        };
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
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
