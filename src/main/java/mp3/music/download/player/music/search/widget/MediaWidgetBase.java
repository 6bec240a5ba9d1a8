/*
 * Drives home-screen music widgets for subclasses that each supply a layout and a service command.
 * onUpdate draws a placeholder showing the app name with every button wired, then broadcasts the
 * command and the widget ids to the playback service. update redraws the same views with the
 * service's track, artist, play and shuffle state and artwork. Both paths build a fresh
 * RemoteViews and rewire every button, because updateAppWidget replaces the widget's whole view
 * rather than merging into the previous one.
 */
package mp3.music.download.player.music.search.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.ads.PendingIntents;
import app.media.MediaStoreUtils;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;

/**
 * Home-screen widget: the current song and its controls. Each provider has its own layout, which
 * holds the views it shows (views missing from a layout are skipped by RemoteViews).
 */
public abstract class MediaWidgetBase extends AppWidgetProvider {
    /**
     * Layout resource used for every RemoteViews this provider builds, in both onUpdate and
     * update.
     */
    protected abstract int layout();

    /** The service command that asks a running service to fill in these widgets. */
    protected abstract String command();

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        // Until the service answers, the widget shows only the app name and working buttons.
        RemoteViews views = new RemoteViews(context.getPackageName(), layout());
        views.setTextViewText(R.id.widget_title, context.getString(R.string.app_name));
        linkButtons(context, views);
        manager.updateAppWidget(ids, views);
        // Restricting the broadcast to this app's package keeps other apps from receiving it. The
        // extras carry the provider's command and the ids being updated.
        Intent intent = new Intent(MediaPlaybackService.SERVICECMD).setPackage(context.getPackageName());
        intent.putExtra("command", command());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /** Shows the service's current song and play state; null ids means all widgets of this provider. */
    protected void update(MediaPlaybackService service, int[] ids) {
        AppWidgetManager manager = AppWidgetManager.getInstance(service);
        if (ids == null) {
            // getClass gives the concrete subclass, so each provider looks up and redraws only its
            // own widget instances.
            ids = manager.getAppWidgetIds(new ComponentName(service, getClass()));
        }
        // With no widgets placed there is nothing to draw, and the service is never queried.
        if (ids == null || ids.length == 0) {
            return;
        }
        RemoteViews views = new RemoteViews(service.getPackageName(), layout());
        String title = service.getTrackName();
        String artist = service.getArtistName();
        // With no track loaded the title falls back to the app name and the artist to empty text,
        // so no stale text from the layout shows.
        views.setTextViewText(R.id.widget_title, title != null ? title : service.getString(R.string.app_name));
        views.setTextViewText(R.id.widget_artist, artist != null ? artist : "");
        views.setImageViewResource(R.id.widget_play,
                service.playing ? R.drawable.widget_music_pause : R.drawable.widget_music_play);
        views.setImageViewResource(R.id.widget_shuffle,
                service.shuffleMode != 0 ? R.drawable.ic_shuffle_on : R.drawable.ic_shuffle);
        // Artwork is set only when a title exists. Otherwise the art view shows whatever the
        // layout defines, since this RemoteViews carries no earlier bitmap.
        if (title != null) {
            views.setImageViewBitmap(R.id.widget_art,
                    MediaStoreUtils.getArtwork(service, service.getAudioId(), service.getAlbumId(), true));
        }
        linkButtons(service, views);
        manager.updateAppWidget(ids, views);
    }

    private static void linkButtons(Context context, RemoteViews views) {
        Intent open = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request codes 0 and 1 keep the two activity PendingIntents apart. Both intents target
        // MainActivity and differ only in extras and flags, which PendingIntent matching ignores,
        // so with equal codes the shuffle button would reuse the plain open intent.
        views.setOnClickPendingIntent(R.id.widget_title, PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_IMMUTABLE));
        Intent shuffle = new Intent(context, MainActivity.class).putExtra("autoshuffle", "true")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.widget_shuffle, PendingIntent.getActivity(context, 1, shuffle,
                PendingIntent.FLAG_IMMUTABLE));
        views.setOnClickPendingIntent(R.id.widget_prev, command(context, MediaPlaybackService.PREVIOUS_ACTION));
        views.setOnClickPendingIntent(R.id.widget_play, command(context, MediaPlaybackService.TOGGLEPAUSE_ACTION));
        views.setOnClickPendingIntent(R.id.widget_next, command(context, MediaPlaybackService.NEXT_ACTION));
    }

    /**
     * Wraps one playback action in a service PendingIntent addressed explicitly to
     * MediaPlaybackService, so the prev, play and next buttons reach the service even when no
     * activity is open.
     */
    private static PendingIntent command(Context context, String action) {
        return PendingIntents.getServicePendingIntent(context,
                new Intent(action).setClass(context, MediaPlaybackService.class));
    }
}
