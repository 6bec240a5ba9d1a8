/*
 * Reacts to a banner ad's load result. On success it makes the banner view visible. On failure it
 * either calls AdsState.loadNativeAd or collapses the container, depending on the reloadOnFail
 * value fixed at construction.
 */
package app.ads;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Ad listener for banner ads.
 */
public final class BannerAdListener extends AdListener {
    public final AdsState adsState;
    public final AdView adView;
    public final boolean reloadOnFail;
    public final LinearLayout container;

   public BannerAdListener(AdsState adsState, AdView adView, boolean reloadOnFail, LinearLayout container) {
        this.adsState = adsState;
       this.adView = adView;
       this.reloadOnFail = reloadOnFail;
       this.container = container;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        super.onAdFailedToLoad(error);
        // Failures that arrive while the activity is finishing are dropped, so no new load or
        // layout change starts on a closing screen.
        if (!adsState.activity.isFinishing()) {
            if (reloadOnFail){
                adsState.loadNativeAd(false, false, true, null);
            }else {
                AdsState.collapseLayout(container);
            }
        }
    }

    @Override
    public final void onAdLoaded() {
        adView.setVisibility(View.VISIBLE);
    }
}
