package app.dispatch;

import androidx.preference.Preference;

import org.greenrobot.eventbus.EventBus;

/**
 * Logs a "thmclr" event and always accepts the new colour.
 */
public final class PrimaryColorChangeListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        EventBus.getDefault().post("thmclr");
        return true;
    }
}
