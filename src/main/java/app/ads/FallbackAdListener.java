/*
 * When an ad fails to load and the activity is not finishing, either calls AdsState.loadBannerAd
 * with the stored flag or, when notBanner is false, collapses the container. Successful loads keep
 * AdListener's default behaviour, since onAdLoaded is not overridden.
 */
package app.ads;

import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class FallbackAdListener extends AdListener {
    public final AdsState adsState;
    public final boolean notBanner;
    public final boolean flag;
    public final LinearLayout container;

    public FallbackAdListener(AdsState adsState, boolean notBanner, boolean flag, LinearLayout container) {
        this.adsState = adsState;
        this.notBanner = notBanner;
        this.flag = flag;
        this.container = container;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        if (!adsState.activity.isFinishing()){
            if (notBanner){
                adsState.loadBannerAd(flag, false);
            }else {
                AdsState.collapseLayout(container);
            }
        }
    }
}
