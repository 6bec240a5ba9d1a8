package app.dispatch;

import android.os.Handler;
import android.os.Looper;

import androidx.preference.Preference;

import org.greenrobot.eventbus.EventBus;

/**
 * Logs a "thmclr" event and always accepts the new colour.
 * The event is posted on the main looper after this call, once the preference has stored the
 * value (change listeners run before that), so the "thmclr" readers see the new colour.
 */
public final class PrimaryColorChangeListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post("thmclr"));
        return true;
    }
}
