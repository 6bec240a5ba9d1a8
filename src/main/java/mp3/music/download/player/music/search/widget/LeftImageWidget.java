/*
 * Gives MediaWidgetBase the left-image layout and command string; updateWidgets hands the service
 * and widget ids to the shared update.
 */
package mp3.music.download.player.music.search.widget;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;

/** Album art on the left, title and play/next. */
public class LeftImageWidget extends MediaWidgetBase {
    @Override
    protected int layout() {
        return R.layout.widget_left_img;
    }

    @Override
    protected String command() {
        return "appwidgetupdateleftimg";
    }

    public void updateWidgets(MediaPlaybackService service, int[] ids) {
        update(service, ids);
    }
}
