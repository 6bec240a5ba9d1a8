package app.playback.binder;

import com.google.android.gms.ads.MobileAds;

import app.ads.AdsInitCallback;
import app.ads.AdsState;
import app.callback2.ReadyListener;
import app.ads.AdsResult;
import mp3.music.download.player.music.search.activity.MainActivity;

/**
 * Ads manager callback in MainActivity: initializes MobileAds once and refreshes the options menu.
 */
public final class AdsInitListener implements ReadyListener {

    public final MainActivity activity;

    public AdsInitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReady(final AdsResult adsres) {
        // The static AdsState.initialized flag keeps MobileAds.initialize to one call per process,
        // even with several listeners. It is set right after the call is made.
        if (activity.adsManager.isReady() && !AdsState.initialized) {
            MobileAds.initialize(activity, new AdsInitCallback());
            AdsState.initialized = true;
        }
        // With consent given, the screen's ad slot is filled.
        if (activity.adsManager.isReady()) {
            activity.adsState.loadAds();
        }
        // The options menu is rebuilt only when the manager reports status 3.
        if (activity.adsManager.getStatus() == 3) {
            activity.invalidateOptionsMenu();
        }
    }
}
