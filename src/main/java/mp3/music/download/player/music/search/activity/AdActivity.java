package mp3.music.download.player.music.search.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import app.ads.AdsState;
import app.dispatch.ActionDispatcher;
import app.media.MediaStoreUtils;

/**
 * Base of the app's screens that show ads or bind the music service: it holds the screen's
 * AdsState and, once bound, the service token of MediaStoreUtils.bindPlaybackService.
 */
public class AdActivity extends AppCompatActivity implements ServiceConnection {

    public AdsState adsState;
    public ActionDispatcher serviceToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdsState ads = new AdsState();
        ads.activity = this;
        ads.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Subclasses read adsState from onCreate onwards.
        adsState = ads;
    }

    /** Starts and binds the music service; this activity gets the connection callbacks. */
    public void bindPlaybackService() {
        // The token is kept so onDestroy can unbind.
        serviceToken = MediaStoreUtils.bindPlaybackService(this, this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    protected void onDestroy() {
        // The ads are destroyed before super.onDestroy.
        AdsState ads = adsState;
        if (ads != null) {
            if (ads.bannerView != null) ads.bannerView.destroy();
            if (ads.nativeAd != null) ads.nativeAd.destroy();
        }
        if (serviceToken != null) {
            MediaStoreUtils.unbindPlaybackService(serviceToken);
            // Cleared so that a second pass cannot unbind twice.
            serviceToken = null;
        }
        super.onDestroy();
    }
}
