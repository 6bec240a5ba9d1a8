/*
 * Static wrappers around notification, PendingIntent, StrictMode and receiver-registration calls
 * used by the player and video screens. Both builders and the channel lookup use the same channel
 * id, "my_service", so notifications from both screens share one channel whose settings the
 * channel helpers shape.
 */
package app.playback.binder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.StrictMode;

import mp3.music.download.player.music.search.activity.fltser;
import mp3.music.download.player.music.search.vid.VideoActivity;
import mp3.music.download.player.music.search.vid.videoflt;
import video.VideoControlReceiver;

public abstract class NotificationHelper {

    public static Notification.Builder createPlayerNotificationBuilder(fltser activity) {
        return new Notification.Builder(activity, "my_service");
    }

    public static Notification.Builder createVideoNotificationBuilder(videoflt activity) {
        return new Notification.Builder(activity, "my_service");
    }

    public static NotificationChannel getServiceChannel(NotificationManager manager) {
        // Returns null when no channel with that id has been created yet.
        return manager.getNotificationChannel("my_service");
    }

    public static PendingIntent getForegroundPendingIntent(Context context, Intent intent) {
        // With request code 0, intents that are equal under Intent.filterEquals share one
        // PendingIntent; FLAG_IMMUTABLE stops the holder from filling in the intent.
        return PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public static void disableLights(NotificationChannel channel) {
        channel.enableLights(false);
    }

    public static void enableUnbufferedIoDetection(StrictMode.ThreadPolicy.Builder builder) {
        builder.detectUnbufferedIo();
    }

    public static void registerNoisyReceiver(VideoActivity context, VideoControlReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver; system broadcasts
        // still arrive.
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Like the other channel setters, this only has effect if applied before the channel is
     * created with NotificationManager; a created channel keeps its sound.
     */
    public static void silenceChannel(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void setLockscreenPublic(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }
}
