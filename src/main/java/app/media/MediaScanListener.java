/*
 * Scan-completion listener configured by a type code; for every type it returns without acting on
 * the scanned path or uri.
 */
package app.media;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public final int type;

    public MediaScanListener(int type) {
        this.type = type;
    }

    private final void ignoreScan(String path, Uri uri) {
    }

    public final void onScanCompleted(String path, Uri uri) {
        switch (this.type) {
            default:
                return;
            case 0:
                String[] projection = MediaStoreUtils.songProjection;
                return;
        }
    }
}
