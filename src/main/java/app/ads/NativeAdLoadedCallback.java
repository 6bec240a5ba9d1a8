package app.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.result.LaunchResultHandler;
import mp3.music.download.player.music.search.R;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Puts a loaded native ad into the ad slot: inflates the ad frame (with a media view when
 * withMedia is set), binds the ad's assets, replaces the slot's content and opens the slot again,
 * then tells the screen's callback, if any.
 */
public final class NativeAdLoadedCallback implements NativeAd.OnNativeAdLoadedListener {

    public final AdsState adsState;
    public final boolean withMedia;
    public final LinearLayout container;
    public final LaunchResultHandler callback;

    public NativeAdLoadedCallback(AdsState adsState, boolean withMedia, LinearLayout container, LaunchResultHandler callback) {
        this.adsState = adsState;
        this.withMedia = withMedia;
        this.container = container;
        this.callback = callback;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        AppCompatActivity activity = adsState.activity;
        // An ad that arrives after the screen closed is dropped.
        if (activity.isFinishing() || activity.isDestroyed()) {
            nativeAd.destroy();
            return;
        }
        // The ad it replaces is destroyed, so each AdsState holds one native ad.
        if (adsState.nativeAd != null) {
            adsState.nativeAd.destroy();
        }
        adsState.nativeAd = nativeAd;
        NativeAdView adView = (NativeAdView) activity.getLayoutInflater()
                .inflate(withMedia ? R.layout.ad_native_media : R.layout.ad_native, container, false);
        if (withMedia) {
            AdsState.bindNativeAdWithMedia(adsState, nativeAd, adView);
        } else {
            AdsState.bindNativeAd(adsState, nativeAd, adView);
        }
        container.removeAllViews();
        container.addView(adView);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // A slot collapsed to height 0 gets WRAP_CONTENT so the ad can take its own height.
        if (params != null && params.height == 0) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            container.setLayoutParams(params);
        }
        container.setVisibility(View.VISIBLE);
        // The screen's callback is optional.
        if (callback != null) {
            callback.onNativeAdLoaded(nativeAd);
        }
    }
}
