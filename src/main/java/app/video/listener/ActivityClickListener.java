package app.video.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Positive button of the dialogs that send the user to a system permission screen; mode 2 asks
 * to ignore battery optimisations (background play, settings), modes 3 and 4 open the
 * draw-over-apps setting (floating video from VideoActivity or from a video list).
 */
public final class ActivityClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Context context;

    public ActivityClickListener(int mode, Context context) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The "package:" URI points the settings screen at this app instead of a general list.
        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        Intent intent;
        // Only mode 2 differs; every other mode opens the draw-over-apps screen.
        switch (mode) {
            case 2:
                intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, packageUri);
                break;
            default:
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri);
                break;
        }
        try {
            // Some devices have no activity for these actions; startActivity then throws, and the
            // dialog still closes.
            context.startActivity(intent);
        } catch (Exception e) {
            // no screen for it on this device
            e.printStackTrace();
        }
        dialog.dismiss();
    }
}
