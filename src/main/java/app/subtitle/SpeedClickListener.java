/*
 * Click handler shared by the speed dialog's reset, plus and minus controls. Mode 0 resets to
 * 1.0x, mode 1 steps up 0.05, and every other mode steps down 0.05; each then resyncs the seek bar
 * and label.
 */
package app.subtitle;

import android.view.View;

public final class SpeedClickListener implements View.OnClickListener {

    public final int mode;
    public final PlaybackSpeedDialog dialog;

    public SpeedClickListener(PlaybackSpeedDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                // reset to normal speed
                if (dialog.activity != null && dialog.activity.videoView.getSpeed() != 1.0f) {
                    dialog.activity.videoView.setSpeed(1.0f);
                    dialog.updateSeekBar();
                }
                return;
            case 1:
                if (dialog.activity != null) {
                    PlaybackSpeedDialog.adjustSpeed(dialog, 0.05f);
                    dialog.updateSeekBar();
                }
                return;
            default:
                if (dialog.activity != null) {
                    PlaybackSpeedDialog.adjustSpeed(dialog, -0.05f);
                    dialog.updateSeekBar();
                }
                return;
        }
    }
}
