package mp3.music.download.player.music.search.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.playback.binder.PermissionDialogListener;
import mp3.music.download.player.music.search.R;

/**
 * Asks for one permission, named by the extra "what_permission": 2423 the right to change system
 * settings (to set a ringtone), 2424 the media permissions, 2425 storage. It explains why in a
 * dialog whose OK button is PermissionDialogListener, and closes once answered.
 */
public class Activity_permission extends AppCompatActivity {

    public static final String[] permissionsStorage = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] permissionsMedia = {
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        // A missing extra is treated as the storage request, 2425.
        int what = getIntent().getIntExtra("what_permission", 2425);
        int mode;
        int message;
        if (what == 2423) {
            mode = 1;
            message = R.string.write_settings_permi;
        } else {
            // Storage is asked per media type from Android 13.
            mode = what == 2424 || Build.VERSION.SDK_INT >= 33 ? 2 : 0;
            message = R.string.sd_permi;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.prem_required)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new PermissionDialogListener(this, mode))
                .setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, counts as denied. Any single denial
        // also makes the whole answer denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != android.content.pm.PackageManager.PERMISSION_GRANTED) granted = false;
        }
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        // Any answer closes the screen, whatever requestCode it came with.
        finish();
    }
}
