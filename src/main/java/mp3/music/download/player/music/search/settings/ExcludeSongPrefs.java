package mp3.music.download.player.music.search.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import app.media.MediaStoreUtils;
import mp3.music.download.player.music.search.R;

/**
 * "Exclude short songs": the minimum duration in seconds (0 to 300) a song needs to be listed.
 * SettingsFragment opens ThresholdDialogFragment for it, which stores the value and hands it back
 * through threshold and notifyChanged(); the summary shows it as a duration.
 */
public class ExcludeSongPrefs extends DialogPreference {
    public int threshold;

    public ExcludeSongPrefs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.pref_threshold);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // An XML default that is missing reads as 0.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // A stored value wins. The default applies only when nothing is stored, and a non-Integer
        // default falls back to 0.
        threshold = getPersistedInt(defaultValue instanceof Integer ? (Integer) defaultValue : 0);
    }

    @Override
    public CharSequence getSummary() {
        try {
            return MediaStoreUtils.formatDuration(getContext(), threshold);
        } catch (Exception e) {
            // If formatting throws, the summary shows the bare number, such as "45".
            return String.valueOf(threshold);
        }
    }

    /** Public so that the dialog (another package) can refresh the row. */
    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }
}
