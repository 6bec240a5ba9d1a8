/*
 * MediaPlayer that is its own prepared listener, recording completion in prepared and forwarding
 * it to preview.
 */
package app.playback.binder;

import android.media.MediaPlayer;

import mp3.music.download.player.music.search.activity.Audio_preview;

public final class PreparedMediaPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener {

    /**
     * Must be set before preparation ends.
     */
    public Audio_preview preview;
    public boolean prepared;

    @Override
    public final void onPrepared(MediaPlayer mp) {
        prepared = true;
        preview.onPrepared(mp);
    }
}
