/* Stand-in for Google Mobile Ads (play-services-ads), an ad service: fetches nothing. Every load
 * fails with "no fill" unless a test sets MobileAds.fill, then it answers with a plain placeholder. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** The frame of a native ad: keeps the asset views the app registers and the bound ad. */
public class NativeAdView extends FrameLayout {

    public View headlineView;
    public View bodyView;
    public View callToActionView;
    public View iconView;
    public MediaView mediaView;
    public NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View v) {
        headlineView = v;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View v) {
        bodyView = v;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View v) {
        callToActionView = v;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setIconView(View v) {
        iconView = v;
    }

    public View getIconView() {
        return iconView;
    }

    public void setMediaView(MediaView v) {
        mediaView = v;
    }

    /**
     * Only stores the ad; the SDK also registers the asset views to track impressions and clicks.
     */
    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }
}
