/*
 * Bottom sheet with speed and pitch seek bars, plus labels that show the current values. Both
 * controls read and write the global MediaStoreUtils.playbackService. updateSeekBars converts the
 * service's values into slider positions and then calls updateLabels. The seek listeners write the
 * new values and call updateLabels, and the reset listeners set a value back to 1.0 and call
 * updateSeekBars. The views must be found in onViewCreated before either update method runs.
 */
package app.playback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;

public class PlaybackSpeedDialog extends BottomSheetDialogFragment {

    public TextView speedValueView;
    public TextView pitchValueView;
    public SeekBar speedSeek;
    public SeekBar pitchSeek;

    /**
     * Captured from the speed label before any recoloring, so it is the colour that marks a value
     * of 1.0.
     */
    public int defaultTextColor;

    /**
     * Created once per fragment instance and reused each time the view is created; mode 0 drives
     * speed and mode 1 drives pitch.
     */
    public final PlaybackSeekListener
            speedSeekListener = new PlaybackSeekListener(this, 0);
    public final PlaybackSeekListener
            pitchSeekListener = new PlaybackSeekListener(this, 1);
    public final PlaybackResetClickListener
            speedClickListener = new PlaybackResetClickListener(this, 0);
    public final PlaybackResetClickListener
            pitchClickListener = new PlaybackResetClickListener(this, 1);

    /**
     * Falls back to 1.0 if there is no service or the getter throws, which puts the bar at
     * progress 100.
     */
    public final void updateSeekBars() {
        float speed = 1.0f;
        app.playback.service.PlaybackService service = app.media.MediaStoreUtils.playbackService;
        if (service != null) {
            try {
                speed = service.getPlaybackSpeed();
            } catch (Exception e) {
                // ignore
            }
        }
        // Inverse of the seek bar mapping: 1.0 sits at progress 100
        int progress = (int) (100 * ((Math.log(speed) / Math.log(3)) + 1));
        // A programmatic change, so PlaybackSeekListener sees fromUser false and writes nothing
        // back.
        speedSeek.setProgress(progress);
        float pitch = 1.0f;
        service = app.media.MediaStoreUtils.playbackService;
        if (service != null) {
            try {
                pitch = service.getPitch();
            } catch (Exception e) {
                // ignore
            }
        }
        // A non-positive pitch makes the log non-finite; the int cast then gives Integer.MIN_VALUE
        // for negative infinity and 0 for NaN.
        progress = (int) (100 * ((Math.log(pitch) / Math.log(3)) + 1));
        pitchSeek.setProgress(progress);
        // Labels are refreshed last, reading the values from the service again.
        updateLabels();
    }

    public final void updateLabels() {
        float speed = 1.0f;
        app.playback.service.PlaybackService service = app.media.MediaStoreUtils.playbackService;
        if (service != null) {
            try {
                speed = service.getPlaybackSpeed();
            } catch (Exception e) {
                // ignore
            }
        }
        // Locale.US keeps a dot as the decimal separator, for example 1.5 is shown as "1.50x".
        speedValueView.setText(String.format(java.util.Locale.US, "%.2fx", speed));
        // Any value other than exactly 1.0 is shown in the accent colour; 1.0 gets the default
        // colour back.
        if (speed != 1.0f) {
            speedValueView.setTextColor(MyApplication.accentColor);
        } else {
            speedValueView.setTextColor(defaultTextColor);
        }

        float pitch = 1.0f;
        service = app.media.MediaStoreUtils.playbackService;
        if (service != null) {
            try {
                pitch = service.getPitch();
            } catch (Exception e) {
                // ignore
            }
        }
        pitchValueView.setText(String.format(java.util.Locale.US, "%.2fx", pitch));
        // Same rule as speed: any value other than exactly 1.0 is highlighted.
        if (pitch != 1.0f) {
            pitchValueView.setTextColor(MyApplication.accentColor);
        } else {
            pitchValueView.setTextColor(defaultTextColor);
        }
    }

    @Override
    public final android.view.View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Only inflates the view; finding the views and wiring listeners happens in onViewCreated.
        return inflater.inflate(
                R.layout.dialog_aud_playspeed,
                container,
                false
        );
    }

    @Override
    public final void onViewCreated(@androidx.annotation.NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        speedValueView = view.findViewById(R.id.playback_speed_value);
        pitchValueView = view.findViewById(R.id.playback_pitch_value);
        speedSeek = view.findViewById(R.id.playback_speed_seek);
        pitchSeek = view.findViewById(R.id.playback_pitch_seek);
        TextView resetSpeed = view.findViewById(R.id.playback_speed_icon);
        TextView resetPitch = view.findViewById(R.id.playback_pitch_icon);

        // Must be read before updateSeekBars, which may recolour this label with the accent
        // colour.
        defaultTextColor = speedValueView.getCurrentTextColor();

        // Runs before any listener is attached, so placing the bars at their starting positions
        // triggers none of them.
        updateSeekBars();
        speedSeek.setOnSeekBarChangeListener(speedSeekListener);
        pitchSeek.setOnSeekBarChangeListener(pitchSeekListener);
        // The reset icons and the value labels both share the reset listeners, so tapping either
        // one resets that value.
        resetSpeed.setOnClickListener(speedClickListener);
        resetPitch.setOnClickListener(pitchClickListener);
        speedValueView.setOnClickListener(speedClickListener);
        pitchValueView.setOnClickListener(pitchClickListener);
    }
}
