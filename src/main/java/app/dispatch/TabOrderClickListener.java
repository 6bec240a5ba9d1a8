/*
 * Shows an InfoDialogFragment through the settings fragment's parent fragment manager when the tab
 * order preference is clicked, and reports the click as handled.
 */
package app.dispatch;

import androidx.preference.Preference;

import app.playback.InfoDialogFragment;

public final class TabOrderClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public TabOrderClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        new InfoDialogFragment().show(this.fragment.getParentFragmentManager(), "");
        return true;
    }
}
