/*
 * Gives MediaWidgetBase the shuffle-image layout and command string; updateWidgets hands the
 * service and widget ids to the shared update on each call.
 */
package mp3.music.download.player.music.search.widget;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;

/** Album art, title, shuffle-all and play/next. */
public class ShuffleImageWidget extends MediaWidgetBase {
    @Override
    protected int layout() {
        return R.layout.widget_img_shuffle;
    }

    @Override
    protected String command() {
        return "appwidgetupdateimgshuffle";
    }

    public void updateWidgets(MediaPlaybackService service, int[] ids) {
        update(service, ids);
    }
}
