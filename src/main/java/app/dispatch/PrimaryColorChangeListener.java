package app.dispatch;

import androidx.preference.Preference;

import events.EventLogger;

/**
 * Logs a "thmclr" event and always accepts the new colour.
 */
public final class PrimaryColorChangeListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        EventLogger.getInstance().logEvent("thmclr");
        return true;
    }
}
