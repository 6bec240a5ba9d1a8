/*
 * Dialog that shifts subtitle timing by changing the offset field of the activity's subtitle task,
 * in 500 ms steps within ±30 seconds. The plus and minus buttons call adjustDelay and repeat every
 * 150 ms while held; tapping the value resets it. After each change updateDelayText redraws the
 * label. Without a subtitle task the offset reads as 0 and changes are not stored.
 */
package app.subtitle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.util.BufferBuilder;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.vid.VideoActivity;
import mp3.music.download.player.music.search.widgets.RepeatingImageButton;

public class SubDelayDialog extends DialogFragment {
    public VideoActivity activity;
    public final SubDelayClickListener resetClickListener = new SubDelayClickListener(this, 0);
    public final SubDelayClickListener plusClickListener = new SubDelayClickListener(this, 1);
    public final BufferBuilder plusRepeatListener = new BufferBuilder(20);
    public final SubDelayClickListener minusClickListener = new SubDelayClickListener(this, 2);
    public final BufferBuilder minusRepeatListener = new BufferBuilder(21);
    public int defaultTextColor;
    public TextView delayText;

    /**
     * Adds or removes 500 ms according to the sign of dir. Example: 29500 stepped up gives 30000,
     * which is kept; 30000 stepped up gives 30500, which is out of range, so the method returns
     * and the offset stays 30000.
     */
    public static void adjustDelay(SubDelayDialog dialog, float dir) {
        int del = dialog.activity.subtitleTask != null ? dialog.activity.subtitleTask.offset : 0;
        if (dir > 0)
            del += 500;
        else
            del -= 500;
        if (del < -30000 || del > 30000)
            return;
        if (dialog.activity.subtitleTask != null)
            dialog.activity.subtitleTask.offset = del;
    }

    public void updateDelayText() {
        float a = activity.subtitleTask != null ? activity.subtitleTask.offset : 0;
        Math.log(a);
        Math.log(4.0);
        a = activity.subtitleTask != null ? activity.subtitleTask.offset : 0;
        // Shows the offset as whole milliseconds, e.g. "-1500 ms".
        delayText.setText(((int) a) + " ms");
        if (a != 1.0f)
            delayText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.holo_orange_light));
        else
            delayText.setTextColor(defaultTextColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (VideoActivity) getActivity();
        View view = inflater.inflate(R.layout.dia_sub_del, container);
        // The delay layout reuses the speed dialog's view ids for its value and buttons.
        delayText = view.findViewById(R.id.playback_speed_value);
        RepeatingImageButton plusBtn = view.findViewById(R.id.playback_speed_plus);
        RepeatingImageButton minusBtn = view.findViewById(R.id.playback_speed_minus);
        updateDelayText();
        plusBtn.setOnClickListener(plusClickListener);
        minusBtn.setOnClickListener(minusClickListener);
        delayText.setOnClickListener(resetClickListener);
        minusBtn.repeatListener = minusRepeatListener;
        minusBtn.repeatInterval = 140 + 10;
        plusBtn.repeatListener = plusRepeatListener;
        plusBtn.repeatInterval = 140 + 10;
        defaultTextColor = delayText.getCurrentTextColor();
        // Back and outside touches dismiss the dialog; the window takes the rounded black
        // background and sizes to its content.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        Window win = getDialog().getWindow();
        win.setBackgroundDrawableResource(R.drawable.bg_round_black);
        win.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return view;
    }

}
