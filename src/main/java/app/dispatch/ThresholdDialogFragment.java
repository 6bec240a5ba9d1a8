/*
 * Shows a seek-bar dialog for an ExcludeSongPrefs threshold. The stored int is loaded when the
 * fragment is created, and each user drag updates the in-memory value and its formatted label.
 * Only a confirming button click writes the value to the default shared preferences and refreshes
 * the preference in the list. SettingsFragment must set the "key" argument and the pref field
 * before showing the dialog.
 */
package app.dispatch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceManager;

import app.media.MediaStoreUtils;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.settings.ExcludeSongPrefs;

public class ThresholdDialogFragment extends PreferenceDialogFragmentCompat implements SeekBar.OnSeekBarChangeListener {
    /**
     * Working value in seek-bar units, 0 to 300. It differs from the stored value until the dialog
     * is confirmed.
     */
    public int threshold;
    public String prefKey;
    public TextView thresholdView;
    /**
     * Opened once in onCreate and reused when the dialog is confirmed.
     */
    public SharedPreferences.Editor prefEditor;
    /**
     * Set by the caller before show. It must be an ExcludeSongPrefs, or the cast on confirm fails.
     */
    public Preference pref;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String str = getArguments().getString("key");
        prefKey = str;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A key that was never saved reads as 0.
        threshold = defaultSharedPreferences.getInt(str, 0);
        prefEditor = defaultSharedPreferences.edit();
    }

    @Override
    public final void onDialogClosed(boolean z) {
    }

    @Override
    public final View onCreateDialogView(Context context) {
        View onCreateDialogView = super.onCreateDialogView(context);
        TextView textView = (TextView) onCreateDialogView.findViewById(R.id.txt_threshold_val);
        this.thresholdView = textView;
        int i = this.threshold;
        String str = "";
        try {
            // If formatting fails, the label stays empty and the dialog still opens.
            str = MediaStoreUtils.formatDuration(getContext(), i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        textView.setText(str);
        SeekBar seekBar = (SeekBar) onCreateDialogView.findViewById(R.id.pref_seek);
        // The listener is attached before setProgress, so that programmatic change reaches
        // onProgressChanged with fromUser false and is ignored.
        seekBar.setOnSeekBarChangeListener(this);
        // Max is set before progress so that a stored value above the default max of 100 is not
        // clamped.
        seekBar.setMax(300);
        seekBar.setProgress(this.threshold);
        return onCreateDialogView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        super.onClick(dialogInterface, i);
        // Only button code -1 saves. Any other button leaves both the stored value and the
        // preference unchanged.
        if (i == -1) {
            prefEditor.putInt(prefKey, this.threshold);
            prefEditor.apply();
            // The preference shown in the settings list is refreshed with the saved value
            ExcludeSongPrefs excludeSongPrefs = (ExcludeSongPrefs) pref;
            excludeSongPrefs.threshold = this.threshold;
            excludeSongPrefs.notifyChanged();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Only user drags are applied. For example, dragging to 120 sets threshold to 120 and
        // relabels it, but nothing is saved until confirmation.
        if (z) {
            this.threshold = i;
            String str = "";
            try {
                str = MediaStoreUtils.formatDuration(getContext(), i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.thresholdView.setText(str);
        }
    }
}
