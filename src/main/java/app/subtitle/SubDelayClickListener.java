/*
 * Click handler for the subtitle delay dialog. Mode 0 resets the offset to zero, mode 1 adds a
 * step, and any other mode removes one; each then redraws the millisecond label.
 */
package app.subtitle;

import android.view.View;

public final class SubDelayClickListener implements View.OnClickListener {

    public final int mode;
    public final SubDelayDialog dialog;

    public SubDelayClickListener(SubDelayDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                // reset delay to zero
                if (dialog.activity != null && (dialog.activity.subtitleTask != null ? dialog.activity.subtitleTask.offset : 0) != 0) {
                    if (dialog.activity.subtitleTask != null)
                        dialog.activity.subtitleTask.offset = 0;
                    dialog.updateDelayText();
                }
                return;
            case 1:
                if (dialog.activity != null) {
                    // Only the sign of the value matters, since adjustDelay always steps 500 ms.
                    SubDelayDialog.adjustDelay(dialog, 0.05f);
                    dialog.updateDelayText();
                }
                return;
            default:
                if (dialog.activity != null) {
                    SubDelayDialog.adjustDelay(dialog, -0.05f);
                    dialog.updateDelayText();
                }
                return;
        }
    }
}
