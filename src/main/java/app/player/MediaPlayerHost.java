/*
 * Wraps one MediaPlayer set to the music stream and fans its callbacks out to replaceable listener
 * fields. A single PlayerListener is registered for all eight callback kinds and reads these
 * fields at each event. Callers therefore set or clear a field to change what happens. The getters
 * turn an IllegalStateException from the player into 0 or false. release marks the host released,
 * releases the player and clears every listener field; setDisplay checks that flag under the same
 * lock used at construction.
 */
package app.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import app.listeners.ActionListener;
import app.listeners.IndexListener;
import app.listeners.Notifier;
import app.listeners.PairConsumer;
import app.listeners.PairPredicate;
import app.listeners.PredicateConsumer;

import app.video.listener.VideoViewHolder;

public final class MediaPlayerHost {
    public final MediaPlayer mediaPlayer;
    /**
     * Guards creation of the player, and guards setDisplay's check of released together with its
     * display call.
     */
    public final Object lock = new Object();
    public final PlayerListener listener;

    public PredicateConsumer preparedListener;
    public IndexListener bufferingListener;
    public ActionListener completionListener;
    public Notifier seekListener;
    public PairConsumer videoSizeListener;
    public PairPredicate errorListener;
    public VideoViewHolder infoListener;
    public VideoViewHolder timedTextListener;

    public boolean released;

    public MediaPlayerHost() {
        synchronized (lock) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.listener = new PlayerListener(this, this);
        attachListeners();
    }

    public final void attachListeners() {
        this.mediaPlayer.setOnPreparedListener(this.listener);
        this.mediaPlayer.setOnBufferingUpdateListener(this.listener);
        this.mediaPlayer.setOnCompletionListener(this.listener);
        this.mediaPlayer.setOnSeekCompleteListener(this.listener);
        this.mediaPlayer.setOnVideoSizeChangedListener(this.listener);
        this.mediaPlayer.setOnErrorListener(this.listener);
        this.mediaPlayer.setOnInfoListener(this.listener);
        this.mediaPlayer.setOnTimedTextListener(this.listener);
    }

    /**
     * Position and duration are in milliseconds. An invalid player state yields 0, which callers
     * cannot tell apart from the start of a track.
     */
    public final long getPosition() {
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public final long getDuration() {
        try {
            return mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public final boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void release() {
        // released is set first so that setDisplay skips the player from then on.
        this.released = true;
        this.mediaPlayer.release();
        this.preparedListener = null;
        this.bufferingListener = null;
        this.completionListener = null;
        this.seekListener = null;
        this.videoSizeListener = null;
        this.errorListener = null;
        this.infoListener = null;
        this.timedTextListener = null;
        // Registers the shared listener again. With every field now null, its callbacks forward
        // nothing.
        attachListeners();
    }

    public final void seekTo(final long position) {
        // MediaPlayer.seekTo takes an int of milliseconds, so the long position is narrowed to
        // int.
        mediaPlayer.seekTo((int) position);
    }

    public final void setDisplay(SurfaceHolder holder) {
        synchronized (lock){
            if (!released) {
                mediaPlayer.setDisplay(holder);
            }
        }
    }
}
