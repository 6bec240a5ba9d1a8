/*
 * Finishes a notification update once album art loading ends, with the bitmap on success and none
 * on failure. It rebuilds the service's notification, picking the pause action while playing and
 * the play action otherwise. Both buttons send the same toggle action string, so one tap flips the
 * state whichever icon shows. Nothing is posted when the service has no player.
 */
package app.playback.binder;

import android.graphics.Bitmap;

import image.BitmapCallback;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;

public final class NotificationUpdateCallback implements BitmapCallback {

    public final MediaPlaybackService service;
    /**
     * Passed unchanged to every updateNotification call.
     */
    public final boolean foreground;

    public NotificationUpdateCallback(MediaPlaybackService service, boolean foreground) {
        this.service = service;
        this.foreground = foreground;
    }

    @Override
    public final void onLoadFailed() {
        MediaPlaybackService s = service;
        // With no player the callback returns without touching the notification.
        if (s.player != null) {
            if (s.playing) {
                MediaPlaybackService.updateNotification(s,
                        s.buildAction(R.drawable.noti_pause, s.getString(R.string.pausesong), "mp3player.mp3cutter.ringtonemaker.togglepausefromnotification"),
                        null, foreground);
                return;
            }
            // Reached when a player exists but playing is false; null is passed as the art.
            MediaPlaybackService.updateNotification(s,
                    s.buildAction(R.drawable.noti_play, s.getString(R.string.play), "mp3player.mp3cutter.ringtonemaker.togglepausefromnotification"),
                    null, foreground);
        }
    }

    @Override
    public final void onLoaded(Bitmap bitmap) {
        MediaPlaybackService s = service;
        if (s.player != null) {
            if (s.playing) {
                MediaPlaybackService.updateNotification(s,
                        s.buildAction(R.drawable.noti_pause, s.getString(R.string.pausesong), "mp3player.mp3cutter.ringtonemaker.togglepausefromnotification"),
                        bitmap, foreground);
                return;
            }
            // Same choice as onLoadFailed, but the loaded bitmap is passed as the art.
            MediaPlaybackService.updateNotification(s,
                    s.buildAction(R.drawable.noti_play, s.getString(R.string.play), "mp3player.mp3cutter.ringtonemaker.togglepausefromnotification"),
                    bitmap, foreground);
        }
    }

    @Override
    public final void onLoadCleared() {
        // Cleared art gets the notification of failed art: the pause action while playing and the
        // play action otherwise.
        onLoadFailed();
    }
}
