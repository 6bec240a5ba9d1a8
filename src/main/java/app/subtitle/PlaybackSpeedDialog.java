/*
 * Dialog for changing the video's playback speed between 0.25x and 4x. It offers a seek bar, plus
 * and minus buttons that repeat while held, and a reset on the icon or the value text. Click
 * listeners and adjustSpeed change the speed on the activity's video view. updateSeekBar then
 * moves the seek bar and refreshes the label through updateSpeedText. The activity field is only
 * set in onCreateView, so the listeners check it before use.
 */
package app.subtitle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.util.BufferBuilder;

import app.playback.binder.SliderChangeListener;

import java.util.Locale;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.vid.VideoActivity;
import mp3.music.download.player.music.search.widgets.RepeatingImageButton;

public class PlaybackSpeedDialog extends DialogFragment {
    public VideoActivity activity;
    public final SliderChangeListener seekChangeListener = new SliderChangeListener(3, this);
    public final SpeedClickListener resetClickListener = new SpeedClickListener(this, 0);
    public final SpeedClickListener plusClickListener = new SpeedClickListener(this, 1);
    public final BufferBuilder plusRepeatListener = new BufferBuilder(18);
    public final SpeedClickListener minusClickListener = new SpeedClickListener(this, 2);
    public final BufferBuilder minusRepeatListener = new BufferBuilder(19);
    public int defaultTextColor;
    public TextView speedText;
    public SeekBar speedSeekBar;

    /**
     * Steps the speed by delta along a 0.05 grid after rounding it to hundredths. E.g. 1.07 with
     * +0.05 gives floor(1.075/0.05)=21, so 21*0.05+0.05 = 1.10; with -0.05 it gives
     * ceil(1.065/0.05)=22, so 1.05. The half-hundredth nudge keeps an on-grid value like 1.00 on
     * its own step despite float error.
     */
    public static void adjustSpeed(PlaybackSpeedDialog dialog, float delta) {
        double val = ((double) Math.round((dialog.activity.videoView.getSpeed() * 100))) / 100;
        // snap to the 0.05 grid before applying the step
        if (delta > 0)
            val = Math.floor((val + 0.005) / 0.05);
        else
            val = Math.ceil((val - 0.005) / 0.05);
        val = val * 0.05 + delta;
        float newSpeed = ((float) Math.round(((val) * 100))) / 100;
        // A result below 0.25 or above 4.0 is dropped and the speed stays unchanged; the bounds
        // themselves are accepted.
        if (!(newSpeed < 0.25f) && !(newSpeed > 4.0f))
            dialog.activity.videoView.setSpeed(newSpeed);
    }

    public void updateSeekBar() {
        float a = activity.videoView.getSpeed();
        // logarithmic scale: speed 0.25..4 maps to progress 0..200
        double speed = (Math.log(a) / Math.log(4.0)) + 1;
        // Example: speed 2.0 gives log4(2)+1 = 1.5, so progress 150; the cast truncates toward
        // zero.
        double seekVal = speed * 100;
            speedSeekBar.setProgress((int) seekVal);
        updateSpeedText();
    }

    public void updateSpeedText() {
        float a = activity.videoView.getSpeed();
        // Locale.US keeps the decimal point a dot, and any speed other than exactly 1.0 is drawn
        // in orange.
        speedText.setText(String.format(Locale.US, "%.2fx", a));
        if (a != 1.0f)
            speedText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.holo_orange_light));
        else
            speedText.setTextColor(defaultTextColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (VideoActivity) getActivity();
        int id;
            id = R.layout.dia_playback_speed;
        View view = inflater.inflate(id, container);
        speedText = view.findViewById(R.id.playback_speed_value);
        speedSeekBar = view.findViewById(R.id.playback_speed_seek);
        TextView resetTv = view.findViewById(R.id.playback_speed_icon);
        RepeatingImageButton plusBtn = view.findViewById(R.id.playback_speed_plus);
        RepeatingImageButton minusBtn = view.findViewById(R.id.playback_speed_minus);
        // Captured before updateSeekBar, whose normal-speed label takes this colour.
        defaultTextColor = speedText.getCurrentTextColor();
        updateSeekBar();
        speedSeekBar.setOnSeekBarChangeListener(seekChangeListener);
        resetTv.setOnClickListener(resetClickListener);
        plusBtn.setOnClickListener(plusClickListener);
        minusBtn.setOnClickListener(minusClickListener);
        speedText.setOnClickListener(resetClickListener);
        // Holding minus or plus repeats every 260 ms, through the matching repeat listener field.
        minusBtn.repeatListener = minusRepeatListener;
        minusBtn.repeatInterval = 250 + 10;
        plusBtn.repeatListener = plusRepeatListener;
        plusBtn.repeatInterval = 250 + 10;
        // Both Back and touches outside the dialog dismiss it.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        Window win = getDialog().getWindow();
        win.setBackgroundDrawableResource(R.drawable.bg_round_black);
        win.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return view;
    }

}
