/*
 * When the licence preference is clicked, loads the bundled licence page into a new WebView and
 * shows it inside an alert dialog.
 */
package app.dispatch;

import android.app.AlertDialog;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import mp3.music.download.player.music.search.R;

public final class LicenseClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public LicenseClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment settingsFragment = this.fragment;
        FragmentActivity activity = settingsFragment.getActivity();
        WebView webView = new WebView(activity);
        // The page is read from the APK's assets folder, so no network access is involved.
        webView.loadUrl("file:///android_asset/licenses.html");
        // The positive button has a null listener, so tapping it only closes the dialog.
        new AlertDialog.Builder(activity).setTitle(R.string.license).setView(webView).setPositiveButton(17039370, null).create().show();
        return true;
    }
}
