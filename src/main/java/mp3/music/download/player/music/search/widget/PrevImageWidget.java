/*
 * Gives MediaWidgetBase the prev-image layout and command string; updateWidgets hands the service
 * and widget ids to the shared update.
 */
package mp3.music.download.player.music.search.widget;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;

/** Album art, title and prev/play/next. */
public class PrevImageWidget extends MediaWidgetBase {
    @Override
    protected int layout() {
        return R.layout.widget_img_prev;
    }

    @Override
    protected String command() {
        return "appwidgetupdateimgprev";
    }

    public void updateWidgets(MediaPlaybackService service, int[] ids) {
        update(service, ids);
    }
}
