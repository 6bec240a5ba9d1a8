package mp3.music.download.player.music.search.activity;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;

import com.permission.helper.AppSettingsDialog;

import lib.helper.permission.PermissionHelper;
import lib.permissions.core.PermissionCallbacks;
import lib.permissions.core.host.PermissionHost;

import java.util.List;

import mp3.music.download.player.music.search.R;

/**
 * Base activity for storage access: requests read and write external storage together and routes
 * permission results back to itself through PermissionHelper.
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
        boolean someDenied = PermissionHelper.somePermissionPermanentlyDenied(this, perms);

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
            new AppSettingsDialog(this, -1, title, description,
                    positiveButton, negativeButton, 16061, null).b();
        } else
            finish();
    }

    public boolean hasStoragePermission() {
        String perms[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return PermissionHelper.hasPermissions(this, perms);
    }

    public void requestStoragePermission() {
        String rationale = getString(R.string.sd_permi);
        String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 123 identifies this request in the results passed on by
        // onRequestPermissionsResult.
        PermissionHelper.requestPermissions(PermissionHost.forActivity(this), rationale, android.R.string.ok,
                android.R.string.cancel, 123, perms);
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
        // Forwarding to PermissionHelper is what triggers onPermissionsGranted or
        // onPermissionsDenied.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
