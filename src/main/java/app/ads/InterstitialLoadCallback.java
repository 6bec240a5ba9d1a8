package app.ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Load callback for interstitial ads.
 */
public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final AdsState adsState;

    public InterstitialLoadCallback(AdsState adsState) {
        this.adsState = adsState;
    }

    /**
     * The loaded ad is kept for AdsState.showInterstitial.
     */
    @Override
    public final void onAdLoaded(InterstitialAd loadedInterstitialAd) {
        adsState.interstitialAd = loadedInterstitialAd;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError adError) {
        // Clear the interstitial ad on load errors.
        adError.getMessage();
        // On a load failure, AdsState is left without an interstitial.
        adsState.interstitialAd = null;
    }
}
