package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * "Show Full Screen Content" callback for interstitial ads
 */
public final class InterstitialContentCallback extends FullScreenContentCallback {
    public final AdsState adsState;

     public InterstitialContentCallback(AdsState adsState) {
         this.adsState = adsState;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
    }

    /**
     * Dismissal and show failure leave AdsState unchanged.
     */
    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    /**
     * An interstitial can be shown only once, so the reference is dropped once it appears.
     */
    @Override
    public final void onAdShowedFullScreenContent() {
        // Clear the interstitial once it has been shown.
        adsState.interstitialAd = null;
    }
}
