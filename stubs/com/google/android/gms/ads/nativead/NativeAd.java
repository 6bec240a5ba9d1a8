/* Stand-in for Google Mobile Ads (play-services-ads), an ad service: fetches nothing. Every load
 * fails with "no fill" unless a test sets MobileAds.fill, then it answers with a plain placeholder. */
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** The placeholder native ad: fixed plain texts and a grey square icon. */
public class NativeAd {

    public final String headline;
    public final String body;
    public final String callToAction;
    public final Image icon;
    public boolean destroyed;

    public NativeAd(String headline, String body, String callToAction, Image icon) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
    }

    /**
     * Sets every asset, while the SDK's ads may give a null body, icon or call to action.
     */
    public static NativeAd placeholder() {
        return new NativeAd("Placeholder ad", "Shown by the ads stand-in", "Open", new Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(Color.GRAY);
            }
        });
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        return icon;
    }

    public void destroy() {
        destroyed = true;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
