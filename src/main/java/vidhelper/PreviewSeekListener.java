/*
 * Connects the preview seek bar's scrub callbacks to VideoActivity's fields. Start sets
 * seekActive, shows the preview views and cancels handler message 1. Move writes the formatted
 * time into the label. Stop clears the flag, hides the views, seeks and calls showControls(0).
 */
package vidhelper;

import android.view.View;

import com.github.rubensousa.previewseekbar.PreviewBar;

import media.util.TimeFormatter;
import mp3.music.download.player.music.search.vid.VideoActivity;

/**
 * Scrubbing on the video player's seek bar: while the thumb moves the progress updates stop and
 * the target time shows over the bar; on release the player seeks there.
 */
public final class PreviewSeekListener implements PreviewBar.OnScrubListener {
    public final VideoActivity activity;

    public PreviewSeekListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrubStart(PreviewBar previewBar) {
        activity.seekActive = true;
        if (activity.previewFrame != null) activity.previewFrame.setVisibility(View.VISIBLE);
        if (activity.prevSeekText != null) activity.prevSeekText.setVisibility(View.VISIBLE);
        activity.handler.removeMessages(1);
    }

    @Override
    public void onScrubMove(PreviewBar previewBar, int progress, boolean fromUser) {
        // Only drags by the user update the time label; progress set by code leaves it unchanged.
        if (fromUser && activity.prevSeekText != null) {
            activity.prevSeekText.setText(TimeFormatter.formatDuration(progress));
        }
    }

    @Override
    public void onScrubStop(PreviewBar previewBar) {
        activity.seekActive = false;
        if (activity.previewFrame != null) activity.previewFrame.setVisibility(View.INVISIBLE);
        if (activity.prevSeekText != null) activity.prevSeekText.setVisibility(View.INVISIBLE);
        // Seeks only when a player host exists; the host's duration is passed along with the bar's
        // progress.
        if (activity.videoView != null && activity.videoView.mediaHost != null) {
            activity.updateSeekPosition(previewBar.getProgress(), activity.videoView.mediaHost.getDuration());
        }
        // Runs whether or not a seek happened.
        activity.showControls(0);
    }
}
