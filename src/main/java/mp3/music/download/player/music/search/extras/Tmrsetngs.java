/*
 * A dialog preference that lets the user pick a duration of 1 to 240 minutes on a seek bar and
 * saves it as a number of seconds. Opening the dialog sets the bar and label from the saved value,
 * or 30 minutes if none is saved. Dragging the bar updates the seconds and the label, and only a
 * positive close saves the value and refreshes the summary.
 */
package mp3.music.download.player.music.search.extras;

import android.content.Context;
import android.content.res.Resources;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import mp3.music.download.player.music.search.R;

public class Tmrsetngs extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    public TextView valueText;

    public int seconds;

    public Tmrsetngs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final String formatMinutesLabel(int totalSeconds) {
        int minutes = totalSeconds / 60;
        Resources res = getContext().getResources();
        String labelText = minutes + " " + res.getString(R.string.minutes);
        return labelText + "";
    }

    /**
     * Uses valueText, which is set only in onBindDialogView, so this must not run before the
     * dialog view is bound.
     */
    public final void updateValueText() {
        TextView text = valueText;
        int minutes = seconds / 60;
        Resources res = getContext().getResources();
        String labelText = minutes + "\n " + res.getString(R.string.minutes);
        text.setText(labelText + "");
    }

    @Override
    public CharSequence getSummary() {
        int mySeconds = getPersistedInt(60 * 30);  // Default to 30 minutes
        return formatMinutesLabel(mySeconds);
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        valueText = (TextView) view.findViewById(R.id.mValueText);

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.circularseek);
        seekBar.setMax(1000);
        seconds = getPersistedInt(60 * 30);
        // Reverses the drag mapping: the default 1800 seconds gives (1740 / 14340) * 1000, which
        // is about 121.
        seekBar.setProgress((int) (((seconds - 60) / (60f * 239)) * 1000));
        seekBar.setOnSeekBarChangeListener(this);
        updateValueText();

    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Cancelling drops the dragged value, because seconds is read again from storage when the
        // dialog is next bound.
        if (positiveResult && shouldPersist()) {
            persistInt(seconds);
            notifyChanged();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 500 gives 0.5 * 14340 + 60 = 7230 seconds, shown as 120 minutes after integer
        // division.
        if (fromUser) {
            // Progress 0..1000 maps onto 1..240 minutes, stored in seconds
            seconds = (int) ((seekBar.getProgress() / 1000f) * (60 * 239)) + 60;
            updateValueText();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
