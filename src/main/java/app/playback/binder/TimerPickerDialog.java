/*
 * A dialog fragment for a timeout counted in minutes or in tracks. onCreateView restores the
 * value, the enabled flag and the mode from the default shared preferences. It then wires the
 * cancel and OK buttons, the mode radio group and the enable switch, and sets the seek bar to run
 * from 0 to 1000. Dragging the bar turns its position into a whole value through the static
 * scaleFactor, and the label shows that value with a minutes or tracks unit. SwitchCheckListener
 * and TimeoutModeListener write directly into this dialog's public fields.
 */
package app.playback.binder;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import aby.slidinguu.panel.ClickHandler;
import com.alrivel.colorpick.MenuClickListener;
import mp3.music.download.player.music.search.R;

public class TimerPickerDialog extends DialogFragment implements android.widget.SeekBar.OnSeekBarChangeListener {
    public boolean timeoutEnabled = false;
    /**
     * Static, so every instance shares it. It is 120 in minute mode and 50 in track mode, the
     * value shown when the bar is at 1000.
     */
    public static float scaleFactor = 120f;
    public SeekBar seekBar;
    public boolean trackMode = false;
    public SharedPreferences prefs;
    public Button okButton;
    public TextView valueText;
    public int timeoutValue;
    public Animation flashAnimation;

    /**
     * Needs the fragment attached to an activity and valueText found, so it can only run after
     * onCreateView.
     */
    public final void updateValueText() {
        TextView valueText = this.valueText;
        int value = this.timeoutValue;
        Resources resources = this.getActivity().getResources();
        StringBuilder builder = new StringBuilder();
        if (this.trackMode) {
            builder.append(value + " " + resources.getString(R.string.tracks));
        } else {
            builder.append(value + " " + resources.getString(R.string.minutes));
        }

        valueText.setText(builder.toString());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RadioButton grp_selected;
        View view = inflater.inflate(R.layout.pref_timepick, container, false);
        // prefs is loaded only when it is still null, so a value assigned before the view is
        // created is kept.
        if (this.prefs == null) {
            this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        }

        this.timeoutValue = this.prefs.getInt("time_oute", 0);
        this.timeoutEnabled = this.prefs.getBoolean("timeout_enabled", false);
        this.flashAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.anim_flash);
        ((Button) view.findViewById(R.id.cancel_button)).setOnClickListener(new ClickHandler(4, this));
        RadioGroup myRadioGroup = view.findViewById(R.id.radioGroup);
        this.trackMode = this.prefs.getBoolean("timeout_based_track", false);
        if (this.trackMode) {
            grp_selected = myRadioGroup.findViewById(R.id.radioButton_track);
            grp_selected.setChecked(true);
        }
        // The listener is attached after the restore, so setChecked above does not fire it; the
        // scale of the restored mode is set here instead.
        TimerPickerDialog.scaleFactor = this.trackMode ? 50f : 120f;
        myRadioGroup.setOnCheckedChangeListener(new TimeoutModeListener(this));
        SwitchCompat switcher = (SwitchCompat) view.findViewById(R.id.switch_compat);
        this.okButton = (Button) view.findViewById(R.id.ok_button);
        this.okButton.setOnClickListener(new MenuClickListener(1, this, switcher));
        // The switch is set before its listener is attached, so restoring its state does not write
        // timeout_enabled back or touch the OK button.
        switcher.setChecked(this.timeoutEnabled);
        this.seekBar = view.findViewById(R.id.circularseek);
        this.seekBar.setEnabled(this.timeoutEnabled);
        switcher.setOnCheckedChangeListener(new SwitchCheckListener(0, this));
        this.valueText = (TextView) view.findViewById(R.id.mValueText);
        this.seekBar.setMax(1000);
        // Turns the stored value into a bar position; 30 minutes at scale 120 gives 1000 * 30 /
        // 120 = 250.
        this.seekBar.setProgress(((int)(1000f * (((float)this.timeoutValue) / TimerPickerDialog.scaleFactor))));
        this.seekBar.setOnSeekBarChangeListener(this);
        this.updateValueText();
        this.getDialog().setTitle(this.getString(R.string.timer));
        return view;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar1, int progress, boolean fromUser) {
        // Only drags by the user change the value, so the setProgress call in onCreateView leaves
        // timeoutValue as it is.
        if(fromUser) {
            // Reverses the onCreateView mapping and truncates toward zero, so position 250 at
            // scale 120 gives 30. Any position under 9 at scale 120, or under 20 at scale 50,
            // gives 0, which is then raised to 1.
            this.timeoutValue = ((int)((((float)progress)/1000f) * TimerPickerDialog.scaleFactor));
            if(this.timeoutValue < 1) {
                this.timeoutValue++;
            }
            this.updateValueText();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar1) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar1) {

    }
}
