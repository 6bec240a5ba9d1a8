/*
 * Switches the timer dialog between minute and track modes when a radio button is chosen. Minutes
 * set the static scale to 120 and tracks set it to 50. That scale is the value the seek bar
 * reaches at its maximum. The stored value and the bar position are not rescaled; only the label
 * is redrawn.
 */
package app.playback.binder;

import android.widget.RadioGroup;

import mp3.music.download.player.music.search.R;

public final class TimeoutModeListener implements android.widget.RadioGroup.OnCheckedChangeListener {

    public final TimerPickerDialog timerPicker;

    public TimeoutModeListener(TimerPickerDialog timerPicker) {
        this.timerPicker = timerPicker;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getCheckedRadioButtonId() == R.id.radioButton_tme) {
            float minutesScale = 120f;
            TimerPickerDialog.scaleFactor = minutesScale;
            this.timerPicker.trackMode = false;
        }
        else if (group.getCheckedRadioButtonId() == R.id.radioButton_track) {
            float tracksScale = 50f;
            TimerPickerDialog.scaleFactor = tracksScale;
            this.timerPicker.trackMode = true;
        }

        // Called for either button, so the unit in the label follows the new mode.
        this.timerPicker.updateValueText();
    }
}
