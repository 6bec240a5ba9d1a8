package image;

import android.graphics.Bitmap;

/** Receives an image that was loaded for a view-less target (the service notification). */
public interface BitmapCallback {
    void onLoaded(Bitmap bitmap);

    /**
     * The counterpart of onLoaded when no bitmap is delivered.
     */
    void onLoadFailed();

    void onLoadCleared();
}
