/*
 * Collects an hours and a minutes value from the dia_time_input layout; when OK is tapped, it
 * stores both trimmed strings in hours and minutes and then calls startSleepTimer.
 */
package app.subtitle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import mp3.music.download.player.music.search.R;

/**
 * Asks for a time as hours and minutes (empty fields are ""); OK hands them to startSleepTimer,
 * which subclasses implement.
 */
public class TimeInputDialog extends DialogFragment {
    public String hours = "";
    public String minutes = "";
    public int mode;
    public EditText hoursInput;
    public EditText minutesInput;

    /**
     * The base action only dismisses the dialog; an override runs with hours and minutes already
     * filled from the fields.
     */
    public void startSleepTimer() {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dia_time_input, container, false);
        hoursInput = view.findViewById(R.id.time_hours);
        minutesInput = view.findViewById(R.id.time_minutes);
        // The fields are read at the moment of the tap, so startSleepTimer sees what is typed
        // then, with surrounding spaces removed.
        view.findViewById(R.id.time_ok).setOnClickListener(v -> {
            hours = hoursInput.getText().toString().trim();
            minutes = minutesInput.getText().toString().trim();
            startSleepTimer();
        });
        return view;
    }
}
