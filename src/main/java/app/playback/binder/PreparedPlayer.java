package app.playback.binder;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.media.MediaStoreUtils;
import mp3.music.download.player.music.search.activity.fltser;

// MediaPlayer that tracks readiness and starts the floating player once prepared.
public final class PreparedPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener {
    public fltser player;
    public boolean prepared;

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // The player is marked prepared before the checks below, even when playback is then
        // skipped.
        prepared = true;
        int preparedDuration = 0;

        // Start playback only while the floating player still holds a player.
        fltser mp2 = player;
        // Playback starts only if the floating player still references a player. A null reference
        // means it was released meanwhile.
        if (mp2.mediaPlayer != null) {
            (mp2.mediaPlayer = (PreparedPlayer) mp).start();
            if (mp2.mediaPlayer != null) {
                preparedDuration = mp2.mediaPlayer.getDuration();
                mp2.duration = preparedDuration;
                // A duration of 0 leaves the seek bar hidden and the duration text unset. The text
                // gets the value in seconds.
                if (preparedDuration != 0) {
                    mp2.seekBar.setVisibility(View.VISIBLE);
                    mp2.durationText.setText(MediaStoreUtils.formatDuration(mp2, mp2.duration / 1000));
                }
                mp2.seekBar.setOnSeekBarChangeListener(mp2);

                // Request transient audio focus on the music stream.
                mp2.audioManager.requestAudioFocus(mp2.focusListener, 3, 2);

                // Start the progress updates.
                Handler handler = mp2.progressHandler;
                if (handler != null) {
                    Message msg = handler.obtainMessage(1);
                    // Pending message 1 is removed before the new one is sent, so only one
                    // progress update is queued, 200 ms out.
                    handler.removeMessages(1);
                    handler.sendMessageDelayed(msg, 200L);
                }

                mp2.refreshUi();
            }
        }
    }
}
