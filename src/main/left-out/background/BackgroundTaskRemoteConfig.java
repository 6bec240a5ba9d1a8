/*
 * Copies four values from a RemoteConfig into MainActivity's preferences: two rate limits, an
 * interstitial switch and a delay in seconds. The caller hands over one ConfigHolder whose target
 * is the activity and whose payload is the config. The method reads both from it before it opens a
 * single editor.
 */
package background;

// Moved aside from BackgroundTask (this file stays out of the build): kind 7 copied Firebase Remote
// Config's ad values into the preferences. Firebase is not in the build and nothing registers the
// ConfigHolder listener that started this kind.
import android.content.SharedPreferences;

import app.background.ConfigHolder;
import config.RemoteConfig;
import mp3.music.download.player.music.search.activity.MainActivity;

final class BackgroundTaskRemoteConfig {
    /**
     * The target must be a ConfigHolder whose target is a MainActivity and whose payload is a
     * RemoteConfig, or the casts throw ClassCastException before any preference is touched. The
     * method returns null on every path.
     */
    Object doInBackground(Object target) {
        switch (7) {
            case 7:
                ConfigHolder configHolder = (ConfigHolder) target;
                MainActivity mainActivity = (MainActivity) configHolder.target;
                RemoteConfig remoteConfig = (RemoteConfig) configHolder.payload;
                // Kind 7 copies remote values into local preferences; one apply after the try
                // saves whatever keys were put before a failure.
                SharedPreferences.Editor edit = mainActivity.prefs.edit();
                try {
                    // If a getter throws, the keys after it keep their earlier stored values. Only
                    // the keys put before the failure change.
                    edit.putLong("min_rate", remoteConfig.getLong("min_rate"));
                    edit.putLong("min_rate_day", remoteConfig.getLong("min_rate_day"));
                    edit.putBoolean("show_interstitial", remoteConfig.getShowInterstitial());
                    edit.putLong("inter_delay_sec", remoteConfig.getLong("inter_delay_sec"));
                } catch (Exception e42) {
                    e42.printStackTrace();
                }
                edit.apply();
                return null;
        }
        return null;
    }
}
