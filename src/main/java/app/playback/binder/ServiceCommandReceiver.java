/*
 * Turns broadcasts into actions on the playback service; the mode chosen at construction decides
 * which broadcasts it handles. Mode 1 handles transport commands and widget refreshes. Mode 0
 * pauses when audio is about to become noisy. Every other mode reacts to storage being ejected or
 * mounted.
 */
package app.playback.binder;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mp3.music.download.player.music.search.activity.MediaPlaybackService;

public final class ServiceCommandReceiver extends BroadcastReceiver {
    public final MediaPlaybackService service;
    public final int mode;

    public ServiceCommandReceiver(MediaPlaybackService mediaPlaybackService, int i) {
        mode = i;
        service = mediaPlaybackService;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {

        switch (mode) {
            case 1: {
                // A command is matched either by its command extra or by the matching legacy
                // com.android.music action; play, stop and the widget commands are matched only by
                // the extra.
                final String command = intent.getStringExtra("command");
                String action = intent.getAction();
                if ("next".equals(command) || "com.android.music.musicservicecommand.next".equals(action)) {
                    service.gotoNext(true,
                            true);
                } else if ("previous".equals(command)
                        || "com.android.music.musicservicecommand.previous".equals(action)) {
                    service.prev(
                            true);
                } else if ("togglepause".equals(command)
                        || "com.android.music.musicservicecommand.togglepause".equals(action)) {
                    if (service.playing) {
                        service.pause();
                        // Pauses from here clear the focus flag, so a later audio focus gain does
                        // not resume playback on its own.
                        service.pausedByFocusLoss = false;
                    } else {
                        service.play();
                    }
                } else if ("pause".equals(command) || "com.android.music.musicservicecommand.pause".equals(action)) {
                    service.pause();
                    service.pausedByFocusLoss = false;
                } else if ("stop".equals(command)) {
                    service.pause();
                    service.pausedByFocusLoss = false;
                    // Stop is a pause plus a rewind to the start of the track.
                    service.seek(0);

                } else if ("play".equals(command)) {
                    service.play();
                } else if ("appwidgetupdate".equals(command)) {

                    // The widget ids come from the standard app-widget extra and are passed on to
                    // the widget that matches the command.
                    final int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

                    service.appWidget.performUpdate(service, appWidgetIds);

                } else if ("appwidgetupdateimgprev".equals(command)) {

                    final int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    service.prevImageWidget.updateWidgets(service, appWidgetIds);

                } else if ("appwidgetupdateleftimg".equals(command)) {

                    final int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    service.leftImageWidget.updateWidgets(service, appWidgetIds);

                } else if ("appwidgetupdateimgshuffle".equals(command)) {

                    final int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    service.shuffleImageWidget.updateWidgets(service, appWidgetIds);

                }

                break;
            }

            case 0:
                String action = intent.getAction();
                // This action is sent when audio output is about to switch to the device speaker,
                // such as when headphones are unplugged.
                if (android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY.equalsIgnoreCase(action))
                {
                    service.pause();
                }
                return;
            default:

                String action2 = intent.getAction();
                if (Intent.ACTION_MEDIA_EJECT.equals(action2)) {
                    // On eject, the queue is saved and storage is marked unavailable before
                    // playback is stopped; then listeners are told that the queue and metadata
                    // changed.
                    service.saveQueue(true);
                    service.storageMounted = false;
                    intent.getData().getPath();
                    service.stopPlayback(true, true);
                    service.notifyChange("com.android.music.queuechanged");
                    service.notifyChange("com.android.music.metachanged_aby");
                } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action2)) {
                    // On mount, the mount count goes up and the saved queue is reloaded before
                    // listeners are notified.
                    service.mediaMountCount++;
                    service.reloadQueue();
                    service.storageMounted = true;
                    service.notifyChange("com.android.music.queuechanged");
                    service.notifyChange("com.android.music.metachanged_aby");
                }
        }

    }
}
