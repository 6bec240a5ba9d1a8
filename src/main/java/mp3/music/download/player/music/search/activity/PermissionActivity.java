package mp3.music.download.player.music.search.activity;

import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

import app.permission.PermissionUtils;
import mp3.music.download.player.music.search.R;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Base activity for storage access: requests the media read permissions (read and write external
 * storage before Android 13) and routes permission results back to itself through EasyPermissions.
 */
public class PermissionActivity extends AdActivity implements PermissionCallbacks {

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        perms.size();
        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        boolean someDenied = EasyPermissions.somePermissionPermanentlyDenied(this, perms);

        // When a permission was denied with "never ask again", a request dialog can no longer
        // appear, so the user is sent to app settings; a plain denial closes the activity.
        if (someDenied) {
            String rationale = null;
            String title = TextUtils.isEmpty(null) ? getString(R.string.sd_permi) : null;
            String description = TextUtils.isEmpty(rationale) ? getString(R.string.prem_required) : null;
            String positiveButton = TextUtils.isEmpty(null) ? getString(android.R.string.ok) : null;
            String negativeButton = TextUtils.isEmpty(null) ? getString(android.R.string.cancel) : null;

            // Request code 16061 must match the check in onActivityResult so the return from
            // settings is recognised.
            new AppSettingsDialog.Builder(this).setTitle(title).setRationale(description)
                    .setPositiveButton(positiveButton).setNegativeButton(negativeButton)
                    .setRequestCode(16061).build().show();
        } else
            finish();
    }

    public boolean hasStoragePermission() {
        // From Android 13 storage reads are granted per media type.
        String perms[] = PermissionUtils.mediaPermissions();
        return EasyPermissions.hasPermissions(this, perms);
    }

    public void requestStoragePermission() {
        String rationale = getString(R.string.sd_permi);
        String[] perms = PermissionUtils.mediaPermissions();
        // The request code identifies this request in the results passed on by
        // onRequestPermissionsResult.
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, PermissionUtils.REQUEST_CODE, perms).setRationale(rationale)
                .setPositiveButtonText(android.R.string.ok).setNegativeButtonText(android.R.string.cancel).build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the app settings screen opened by the settings dialog
        if (requestCode == 16061) {
            if (hasStoragePermission()) {
                requestStoragePermission();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
