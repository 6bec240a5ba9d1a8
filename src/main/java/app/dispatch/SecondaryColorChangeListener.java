package app.dispatch;

import androidx.preference.Preference;

import events.EventLogger;

/**
 * Logs the same "thmclr" event as the primary colour listener and always accepts the change.
 */
public final class SecondaryColorChangeListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        EventLogger.getInstance().logEvent("thmclr");
        return true;
    }
}
