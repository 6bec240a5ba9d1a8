/*
 * Holds the host activity, preferences and current ad objects for one screen, and drives loading
 * and showing of banner, native and interstitial ads through the Google Mobile Ads SDK. loadAds
 * picks a banner or a native ad from the "banner_priority" preference. Both loaders look up the
 * R.id.linearlayout_ad container and check that the active network uses Wi-Fi, cellular or
 * Ethernet and that isAdAllowed holds. If either check fails, they collapse the container to zero
 * height instead. Results arrive asynchronously through listener objects that are given this
 * instance, so activity and prefs must be set before any load or show call. collapseLayout and the
 * two bind methods are static helpers that work directly on the container or the NativeAdView they
 * are given.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.versions.CastSessionListener;
import app.result.LaunchResultHandler;
import mp3.music.download.player.music.search.R;

public final class AdsState {

    /**
     * Host activity, used as the SDK context, for the container lookup and as the screen
     * interstitials show over; every load and show method reads it, so set it first.
     */
    public AppCompatActivity activity;
    /**
     * Current banner; loadBannerAd destroys the previous one before creating its replacement, so
     * each call leaves one live banner from this instance.
     */
    public AdView bannerView;
    /**
     * Interstitial to show; this class only reads it, and showInterstitial does nothing while it
     * is null.
     */
    public InterstitialAd interstitialAd;
    /**
     * Preferences read for "banner_priority" and "key_ip"; must be set before loadAds or
     * isAdAllowed runs.
     */
    public SharedPreferences prefs;
    public CastSessionListener appState;
    public static boolean initialized;
    public NativeAd nativeAd;

    /**
     * Initiate loading of the interstitial ad.
     */
    public void loadInterstitial() {
        AppCompatActivity adActivity = activity;
        // The request is made only while isAdAllowed holds, and the loaded ad is delivered to
        // InterstitialLoadCallback with this instance; any exception, including one from a null
        // activity, is printed and ignored.
        try {
            if (isAdAllowed()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(
                        adActivity,
                        "YOUR_INTERSTITIAL_AD_UNIT_ID",
                        adRequest,
                        new InterstitialLoadCallback(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * portrait and callback go to NativeAdLoadedCallback with the container, and fullBanner and
     * splitLayout go to FallbackAdListener; the method returns nothing, so the outcome is handled
     * only by those two objects.
     */
    public void loadNativeAd(final boolean portrait, boolean fullBanner, boolean splitLayout,
            final LaunchResultHandler callback) {
        AdLoader.Builder builder;
        AppCompatActivity adActivity = this.activity;
        try {
            // With no ad container in the current layout there is nothing to fill, so the method
            // returns before checking the network.
            final LinearLayout container = adActivity.findViewById(R.id.linearlayout_ad);
            if (container == null) {
                return;
            }
            // Online when the active network uses Wi-Fi, cellular or Ethernet.
            AppCompatActivity owner = activity;
            boolean online = false;
            try {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) owner.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork != null) {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    // A null capabilities object, or a network without one of these three
                    // transports, leaves online false.
                    online = capabilities != null
                            && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed lookup counts as offline, so the container is collapsed rather than
                // left with stale content.
                online = false;
            }
            // Offline and ads-disabled cases both collapse the container so it takes no space on
            // screen.
            if (!online) {
                collapseLayout(container);
                return;
            }
            boolean isAd = isAdAllowed();
            if (!isAd) {
                collapseLayout(container);
                return;
            }

            builder = new AdLoader.Builder(adActivity, "YOUR_NATIVE_AD_UNIT_ID");
            AdLoader.Builder forNativeAd = builder
                    .forNativeAd(new NativeAdLoadedCallback(this, portrait, container, callback));
            // The loaded-ad callback and the ad listener both receive this instance and the same
            // container.
            AdLoader build = forNativeAd
                    .withAdListener(new FallbackAdListener(this, fullBanner, splitLayout, container))
                    .withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(0).build())
                    .build();

            AdRequest adRequest = new AdRequest.Builder().build();
            // loadAd is asynchronous; the method returns before any ad arrives.
            build.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exactly one format is loaded per call. When "banner_priority" is true, a banner is loaded.
     * Otherwise a native ad is loaded with portrait false, both layout flags true and no callback.
     * An absent key reads as false, so the native ad is the default.
     */
    public void loadAds() {
        try {
            if (prefs.getBoolean("banner_priority", false)) {
                loadBannerAd(true, true);
            } else {
                loadNativeAd(false, true, true, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * fullBanner only affects the banner size, and splitLayout is only handed to BannerAdListener.
     */
    public void loadBannerAd(final boolean fullBanner, final boolean splitLayout) {
        AppCompatActivity adActivity = activity;
        try {
            final LinearLayout linearLayout = adActivity.findViewById(R.id.linearlayout_ad);
            if (linearLayout == null) {
                return;
            }
            // Online when the active network uses Wi-Fi, cellular or Ethernet.
            AppCompatActivity owner = activity;
            boolean isOnline = false;
            try {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) owner.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork != null) {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    if (capabilities != null
                            && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                        isOnline = true;
                    }
                }
            } catch (Exception e) {
                // isOnline is still false here, so a failed lookup counts as offline.
                e.printStackTrace();
            }
            if (!isOnline) {
                collapseLayout(linearLayout);
                return;
            }
            boolean isAd = isAdAllowed();
            if (!isAd) {
                collapseLayout(linearLayout);
                return;
            }
            // The old banner is destroyed before a new AdView takes its place; removeAllViews
            // below only detaches views and would leave the old one undestroyed.
            AdView previousBanner = bannerView;
            if (previousBanner != null) {
                previousBanner.destroy();
            }
            bannerView = new AdView(adActivity);
            // Example: fullBanner true in landscape (R.bool.islandscape true) gives FULL_BANNER;
            // fullBanner true in portrait, or fullBanner false, gives BANNER.
            if (fullBanner) {
                if (adActivity.getResources().getBoolean(R.bool.islandscape)) {
                    bannerView.setAdSize(AdSize.FULL_BANNER);
                } else {
                    bannerView.setAdSize(AdSize.BANNER);
                }
            } else {
                bannerView.setAdSize(AdSize.BANNER);
            }

            bannerView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            // Clearing the container first means the new banner never sits next to an earlier
            // banner or native ad.
            linearLayout.removeAllViews();
            linearLayout.addView(bannerView);
            AdRequest request = new AdRequest.Builder().build();
            final AdView banner = bannerView;
            banner.loadAd(request);
            // The banner is hidden right after the request is issued, until BannerAdListener
            // sees it loaded. The listener receives both the banner and its container.
            banner.setVisibility(View.GONE);
            banner.setAdListener(new BannerAdListener(this, banner, splitLayout, linearLayout));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if ads are still allowed by the user (using key "key_ip").
     *
     * @return True if ads are allowed, false otherwise
     */
    public boolean isAdAllowed() {
        // An absent "key_ip" reads as false, so ads are allowed by default and only a stored true
        // turns them off.
        return !prefs.getBoolean("key_ip", false);
    }

    /**
     * Shows the loaded interstitial ad if ads are allowed.
     */
    public void showInterstitial() {
        AppCompatActivity adActivity = activity;
        try {
            boolean isAd = isAdAllowed();
            if (isAd) {
                // The content callback is attached right before show so it is in place for this
                // showing; if no interstitial has been stored, nothing happens.
                if (interstitialAd != null) {
                    interstitialAd.setFullScreenContentCallback(new InterstitialContentCallback(this));
                    interstitialAd.show(adActivity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void collapseLayout(LinearLayout linearLayout) {
        try {
            // Height and minimum height are both set to 0 so the container takes no space, and
            // setLayoutParams is called again so the changed height is applied; a view with no
            // layout params throws here, and the exception is printed.
            ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
            layoutParams.height = 0;
            linearLayout.removeAllViews(); // clear content
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setMinimumHeight(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the headline, body, call-to-action and icon views by id inside nativeAdView. The
     * layout must supply TextViews for headline and body, a Button for the call to action and an
     * ImageView for the icon. Otherwise a cast fails and the exception is printed before
     * setNativeAd is reached.
     */
    public static void bindNativeAd(AdsState ads, NativeAd nativeAd, NativeAdView nativeAdView) {
        try {
            nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
            nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
            nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
            nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
            ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
            ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
            NativeAd.Image icon = nativeAd.getIcon();

            // INVISIBLE rather than GONE keeps the icon's space, so the rest of the ad layout does
            // not shift when an ad has no icon.
            if (icon == null) {
                nativeAdView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) nativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
                nativeAdView.getIconView().setVisibility(View.VISIBLE);
            }

            // This method tells the Google Mobile Ads SDK that you have finished populating
            // your native ad view with this native ad.
            nativeAdView.setNativeAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same as bindNativeAd, but first registers R.id.ad_media as the MediaView, so the
     * layout passed here must contain a MediaView with that id.
     */
    public static void bindNativeAdWithMedia(AdsState ads, NativeAd nativeAd, NativeAdView nativeAdView) {
        try {
            // Set the media view.
            nativeAdView.setMediaView((MediaView) nativeAdView.findViewById(R.id.ad_media));
            // Set other ad assets.
            nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
            nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
            nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
            nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
            ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
            ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
            NativeAd.Image icon = nativeAd.getIcon();

            if (icon == null) {
                nativeAdView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) nativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
                nativeAdView.getIconView().setVisibility(View.VISIBLE);
            }

            // This method tells the Google Mobile Ads SDK that you have finished populating
            // your native ad view with this native ad.
            nativeAdView.setNativeAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
