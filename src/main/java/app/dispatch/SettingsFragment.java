/*
 * Builds the settings screen from the preferences XML and connects each interactive preference to
 * its handler. These handlers are the colour change listeners, click listeners that open dialogs
 * or system screens, and a switch whose value is mirrored into the separate "localpref" store. The
 * fragment also decides whether the notification-access and background-play entries are shown.
 * ExcludeSongPrefs entries are routed to ThresholdDialogFragment instead of the library's default
 * dialog.
 */
package app.dispatch;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.settings.ExcludeSongPrefs;

import app.util2.PermissionUtils;

public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public final void onCreate(Bundle bundle) {
        // super.onCreate runs onCreatePreferences, which inflates the XML, so every findPreference
        // call below depends on it running first. If a key were missing from the XML,
        // findPreference would return null and the chained call would fail.
        super.onCreate(bundle);
        PreferenceManager.getDefaultSharedPreferences(getActivity());
        findPreference(getResources().getString(R.string.key_primarycolor)).setOnPreferenceChangeListener(new PrimaryColorChangeListener());
        findPreference(getResources().getString(R.string.key_secondarycolor)).setOnPreferenceChangeListener(new SecondaryColorChangeListener());
        Preference findPreference = findPreference(getResources().getString(R.string.key_notifi_access));
        try {
            // The notification access entry is made visible only when the permission check does
            // not return 0 and no rationale should be shown. Otherwise the entry keeps the
            // visibility set in the XML, including when the check throws and the error is only
            // logged.
            if (ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_NOTIFICATION_POLICY") != 0 && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.ACCESS_NOTIFICATION_POLICY")) {
                findPreference.setVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        findPreference.setOnPreferenceClickListener(new NotificationSettingsClickListener(this));
        Preference findPreference2 = findPreference(getResources().getString(R.string.key_bg_play));
        // Background play is hidden once the app already ignores battery optimizations. Otherwise
        // it keeps its XML visibility and opens the permission dialog on click.
        if (PermissionUtils.isIgnoringBatteryOptimizations(getContext())) {
            findPreference2.setVisible(false);
        }
        findPreference2.setOnPreferenceClickListener(new BackgroundPlayClickListener(this));
        // The start-up battery question is kept in "localpref", where the app's start reads it.
        SharedPreferences localPref = (SharedPreferences) ActionDispatcher.getInstance(getContext()).target;
        SwitchPreferenceCompat batteryAtStart = findPreference("battery_per_appstart");
        // The switch is set from localpref rather than from its own stored value, so localpref
        // decides what is shown when the screen opens.
        batteryAtStart.setChecked(localPref.getBoolean("battery_per_appstart", false));
        batteryAtStart.setOnPreferenceChangeListener((preference, value) -> {
            // Returning true below lets the switch also save the value in its own store, while
            // this line copies it to localpref, so both stay in step.
            localPref.edit().putBoolean("battery_per_appstart", (Boolean) value).apply();
            return true;
        });
        findPreference(getResources().getString(R.string.key_license)).setOnPreferenceClickListener(new LicenseClickListener(this));
        findPreference(getResources().getString(R.string.key_tab_order)).setOnPreferenceClickListener(new TabOrderClickListener(this));
        findPreference(getResources().getString(R.string.key_privacypolicy)).setOnPreferenceClickListener(new PrivacyPolicyClickListener(this));
    }

    @Override
    public final void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof ExcludeSongPrefs) {
            String key = preference.getKey();
            ThresholdDialogFragment thresholdDialogFragment = new ThresholdDialogFragment();
            Bundle bundle = new Bundle(1);
            // PreferenceDialogFragmentCompat finds its preference through the target fragment
            // using this "key" argument, and ThresholdDialogFragment reads the same argument to
            // load the stored value. Both the argument and the target must be set before show.
            bundle.putString("key", key);
            thresholdDialogFragment.setArguments(bundle);
            // Lets the dialog push the chosen value back to this preference
            thresholdDialogFragment.pref = preference;
            thresholdDialogFragment.setTargetFragment(this, 0);
            thresholdDialogFragment.show(getParentFragmentManager(), "ExcludeSongPrefsDialog");
            return;
        }
        // Any other dialog preference gets the library's default dialog.
        super.onDisplayPreferenceDialog(preference);
    }

    @Override
    public final void onCreatePreferences(Bundle bundle, String str) {
        setPreferencesFromResource(R.xml.preferences, str);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        // The list gets a white background whatever the theme provides.
        onCreateView.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        return onCreateView;
    }
}
