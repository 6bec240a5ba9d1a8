/*
 * Opens the privacy policy web page in an app that handles view intents when the privacy
 * preference is clicked.
 */
package app.dispatch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

public final class PrivacyPolicyClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public PrivacyPolicyClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Context activity = this.fragment.getActivity();
        // Any exception from starting the activity, such as no app able to open the link, is
        // dropped, and the click still counts as handled.
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://policy.example/2017/01/terms-of-service-and-privacy-policy.html")));
        } catch (Exception e) {
        }
        return true;
    }
}
