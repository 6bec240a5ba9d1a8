/*
 * Gives MediaWidgetBase the music layout and its command string; performUpdate hands the service
 * and widget ids to the shared update.
 */
package mp3.music.download.player.music.search.widget;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;

/** Title, artist and prev/play/next. */
public class MediaAppWidget extends MediaWidgetBase {
    @Override
    protected int layout() {
        return R.layout.widget_music;
    }

    @Override
    protected String command() {
        return "appwidgetupdate";
    }

    public void performUpdate(MediaPlaybackService service, int[] ids) {
        update(service, ids);
    }
}
