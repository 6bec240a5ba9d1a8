/*
 * Handles a click on the background-play preference by asking, in an alert dialog, whether to
 * allow background play. The positive button gets an ActivityClickListener built with 2 and the
 * hosting activity, and the negative button gets a DialogClickListener built with 2.
 */
package app.dispatch;

import app.video.listener.ActivityClickListener;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import app.media.DialogClickListener;

import mp3.music.download.player.music.search.R;

public final class BackgroundPlayClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public BackgroundPlayClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The dialog is built on the fragment's activity, so this only works while the fragment is
        // attached.
        FragmentActivity activity = this.fragment.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.allow_bg_play);
        builder.setMessage(R.string.allow_bg_permision);
        builder.setPositiveButton(R.string.allow, new ActivityClickListener(2, activity));
        builder.setNegativeButton(17039360, new DialogClickListener(2));
        builder.show();
        return true;
    }
}
