/*
 * Opens the system notification settings screen for this app when its preference is clicked.
 */
package app.dispatch;

import android.content.Intent;

import androidx.preference.Preference;

public final class NotificationSettingsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public NotificationSettingsClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package name tells the settings screen which app to show. It is read from the
        // fragment's context, so the fragment must be attached.
        intent.putExtra("android.provider.extra.APP_PACKAGE", this.fragment.getContext().getPackageName());
        this.fragment.startActivity(intent);
        return true;
    }
}
