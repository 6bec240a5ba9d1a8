/* Stand-in for Google Mobile Ads (play-services-ads), an ad service: fetches nothing. Every load
 * fails with "no fill" unless a test sets MobileAds.fill, then it answers with a plain placeholder. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
