/*
 * Builds a PendingIntent that starts a service: on API 26 and later it delegates to
 * NotificationHelper.getForegroundPendingIntent, and on older versions it creates an immutable
 * service PendingIntent with request code 0.
 */
package app.ads;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.playback.binder.NotificationHelper;

/**
 * Pending-intent factory helpers.
 */
public abstract class PendingIntents {

    public static final boolean isOreoOrLater = Build.VERSION.SDK_INT >= 26;

    public static PendingIntent getServicePendingIntent(Context context, Intent intent) {
        if (isOreoOrLater) {
            return NotificationHelper.getForegroundPendingIntent(context, intent);
        }
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
