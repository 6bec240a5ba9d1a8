package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

import mp3.music.download.player.music.search.R;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The runtime permissions the app asks for: reading audio (hasPermission/requestPermission) and
 * reading all media, audio and video (hasPermissions/requestPermissions). Requests use code 123;
 * handleResult hands the answer on to the requesting screen.
 */
public final class PermissionUtils {

    public static final int REQUEST_CODE = 123;

    private PermissionUtils() {
    }

    /** Audio files: READ_MEDIA_AUDIO from Android 13, external storage before. */
    public static String[] audioPermissions() {
        // From API 33, audio access is READ_MEDIA_AUDIO instead of the storage permissions.
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /** Audio and video files. */
    public static String[] mediaPermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean hasPermission(Context context) {
        return EasyPermissions.hasPermissions(context, audioPermissions());
    }

    public static void requestPermission(Activity activity) {
        EasyPermissions.requestPermissions(activity, activity.getString(R.string.sd_permi), REQUEST_CODE, audioPermissions());
    }

    public static boolean hasPermissions(Context context) {
        return EasyPermissions.hasPermissions(context, mediaPermissions());
    }

    public static void requestPermissions(Activity activity) {
        EasyPermissions.requestPermissions(activity, activity.getString(R.string.sd_permi), REQUEST_CODE, mediaPermissions());
    }

    /**
     * Passes a request's answer to each receiver: EasyPermissions callbacks and
     * {@code @AfterPermissionGranted} methods, and ListChangeListener (granted list, then denied
     * list with the request code).
     */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        // EasyPermissions runs first, so annotated methods run before any ListChangeListener call.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, receivers);
        ArrayList granted = new ArrayList();
        ArrayList denied = new ArrayList();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching result, as when grantResults is shorter, counts as
            // denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Receivers that are not ListChangeListeners get only the EasyPermissions handling.
        for (Object receiver : receivers) {
            if (receiver instanceof ListChangeListener) {
                ListChangeListener listener = (ListChangeListener) receiver;
                // Empty lists are not passed on: a listener gets one call, both or none (none when
                // permissions is empty).
                if (!granted.isEmpty()) listener.onListUpdated(granted);
                if (!denied.isEmpty()) listener.onItemMoved(denied, requestCode);
            }
        }
    }
}
