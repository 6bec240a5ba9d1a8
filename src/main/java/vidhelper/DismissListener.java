package vidhelper;

import android.content.DialogInterface;

import mp3.music.download.player.music.search.vid.VideoActivity;

/**
 * Closing the audio-track dialog resumes the video if it was playing when the dialog opened.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final VideoActivity activity;

    public DismissListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Resumes only when playback was on before the dialog opened, so a video that was paused
        // then stays paused.
        if (activity.wasPlayingBeforeSwitch) {
            activity.resumePlayback();
        }
    }
}
