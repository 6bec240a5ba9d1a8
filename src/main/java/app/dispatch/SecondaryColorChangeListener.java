package app.dispatch;

import androidx.preference.Preference;

import org.greenrobot.eventbus.EventBus;

/**
 * Logs the same "thmclr" event as the primary colour listener and always accepts the change.
 */
public final class SecondaryColorChangeListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        EventBus.getDefault().post("thmclr");
        return true;
    }
}
