/*
 * Stand-in for the media scanner behind MediaScannerConnection.scanFile (an Android host service):
 * each path is indexed by the media provider stand-in and the callback gets its content uri.
 * A Robolectric shadow: listed in the tests' robolectric.properties (shadows=...).
 */
package standin.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerStandIn {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            MediaStoreStandIn provider = MediaStoreStandIn.instance;
            // mimeTypes is ignored here.
            Uri uri = provider == null ? null : provider.scan(new File(path));
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
