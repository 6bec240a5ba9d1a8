/* Stand-in for Google Mobile Ads (play-services-ads), an ad service: fetches nothing. Every load
 * fails with "no fill" unless a test sets MobileAds.fill, then it answers with a plain placeholder. */
package com.google.android.gms.ads;

/**
 * No getWidth() or getHeight() here, unlike the library.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
