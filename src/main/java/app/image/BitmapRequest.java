/*
 * Bundles what is needed to decode one image: the cache key, the source, the target, the requested
 * size from the image options, a density and a private copy of the bitmap decoding options.
 */
package app.image;

import android.graphics.BitmapFactory;

import imagesource.ImageSource;

import imagetarget.ImageTarget;

import imageconfig.ImageOptions;

public final class BitmapRequest {
    public final BitmapFactory.Options options;
    public final ImageTarget target;
    public final String key;
    public final ImageSource meta;
    public final int size;
    public final int density;

    public BitmapRequest(String str, String str2, ImageSource imageSource, int i, ImageTarget imageTarget, ImageOptions imageOptions) {
        this.key = str2;
        this.meta = imageSource;
        // Only the size is taken from ImageOptions; the density comes from the separate int
        // argument.
        this.size = imageOptions.size;
        this.density = i;
        this.target = imageTarget;
        // The decoding options are copied field by field into a new instance
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        this.options = options2;
        BitmapFactory.Options options3 = imageOptions.decodingOptions;
        options2.inDensity = options3.inDensity;
        options2.inDither = options3.inDither;
        options2.inJustDecodeBounds = options3.inJustDecodeBounds;
        options2.inPreferredConfig = options3.inPreferredConfig;
        options2.inSampleSize = options3.inSampleSize;
        options2.inScaled = options3.inScaled;
        options2.inScreenDensity = options3.inScreenDensity;
        options2.inTargetDensity = options3.inTargetDensity;
        options2.inTempStorage = options3.inTempStorage;
        options2.inPreferQualityOverSpeed = options3.inPreferQualityOverSpeed;
        // inTempStorage and inBitmap are references, so the copy still shares the same buffer and
        // reusable bitmap with the source options. Only the scalar settings become independent,
        // and changing them here leaves ImageOptions untouched.
        options2.inBitmap = options3.inBitmap;
        options2.inMutable = options3.inMutable;
    }
}
