package mp3.music.download.player.music.search.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.playback.binder.SliderChangeListener;
import mp3.music.download.player.music.search.R;

/**
 * An integer preference edited with an inline seek bar (layout pref_seekbar) between app:min and
 * android:max; the value is shown beside the bar. SliderChangeListener kind 1 keeps the bar at or
 * above the minimum while dragging and stores the value on release through setValueInternal.
 */
public class SeekBarPreferenceShake extends Preference {
    public int minValue;
    public int maxValue;
    public int currentValue;
    public TextView valueTextView;

    public SeekBarPreferenceShake(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, androidx.preference.R.styleable.SeekBarPreference);
        // app:min and android:max default to 0 and 100.
        minValue = a.getInt(androidx.preference.R.styleable.SeekBarPreference_min, 0);
        maxValue = a.getInt(androidx.preference.R.styleable.SeekBarPreference_android_max, 100);
        a.recycle();
        setLayoutResource(R.layout.pref_seekbar);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // The initial value goes through the clamp too. A value equal to the starting 0 is neither
        // persisted nor notified.
        setValueInternal(getPersistedInt(defaultValue instanceof Integer ? (Integer) defaultValue : minValue), true);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        SeekBar seekBar = (SeekBar) holder.findViewById(R.id.seekbar);
        valueTextView = (TextView) holder.findViewById(R.id.seekbar_value);
        seekBar.setOnSeekBarChangeListener(new SliderChangeListener(1, this));
        // A SeekBar always starts at 0, so the bar spans 0..maxValue. Values below minValue are
        // held back by the listener, not by the bar.
        seekBar.setMax(maxValue);
        seekBar.setProgress(currentValue);
        // Rebinding keeps the bar in step with the preference's enabled state.
        seekBar.setEnabled(isEnabled());
        valueTextView.setText(String.valueOf(currentValue));
    }

    /** Stores the value clamped to min..max; notifyChanged rebinds the row unless told not to. */
    public void setValueInternal(int value, boolean notify) {
        // With min 10 and max 60, a value of 75 becomes 60.
        value = Math.max(minValue, Math.min(maxValue, value));
        // An unchanged value neither writes storage nor rebinds the row.
        if (value != currentValue) {
            currentValue = value;
            persistInt(value);
            if (notify) {
                notifyChanged();
            }
        }
    }
}
