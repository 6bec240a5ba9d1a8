/*
 * Handles dialog clicks for Activity_permission, and the mode picks the follow-up. Every mode
 * dismisses the dialog first. Mode 0 requests the activity's storage permissions with request code
 * 2425. Mode 1 opens the system screen for changing system settings and finishes the activity. Any
 * other mode requests the media permissions with request code 2424.
 */
package app.playback.binder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import mp3.music.download.player.music.search.activity.Activity_permission;

public final class PermissionDialogListener implements android.content.DialogInterface.OnClickListener {

    public final int mode;
    public final Activity_permission activity;

    public PermissionDialogListener(Activity_permission activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichbutzon) {
        switch (this.mode) {
            case 0:
                dialog.dismiss();
                ActivityCompat.requestPermissions(activity, Activity_permission.permissionsStorage, 2425);
                break;
            case 1:
                dialog.dismiss();
                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                // The package: data URI points the settings screen at this app's own entry.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                activity.finish();
                break;
            default:
                dialog.dismiss();
                ActivityCompat.requestPermissions(activity, Activity_permission.permissionsMedia, 2424);
                break;
        }
    }
}
