/*
 * Runs one MediaPlayerHost for videoUri inside a frame with a render view. It tracks a current
 * state and a requested (target) state, so requests made before preparation finishes are applied
 * in the prepared callback. The view registers itself as the host's prepared, size, completion and
 * error listener. The prepared callback starts playback, applies a pending seek and schedules a
 * resume seek. Positions are saved and restored per file path in the default SharedPreferences.
 */
package mp3.music.download.player.music.search.vid.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;

import app.background.ConfigHolder;
import app.listeners.ActionListener;
import app.listeners.PairConsumer;
import app.listeners.PairPredicate;
import app.listeners.PredicateConsumer;
import app.player.MediaPlayerHost;
import app.video.helper.VideoPlaylistHelper;
import app.video.listener.MessageHandlerTask;
import app.video.listener.SurfaceDispatcher;
import app.video.listener.VideoViewHolder;
import app.video.render.VideoSurface;
import media.util.DeviceCompat;
import mp3.music.download.player.music.search.vid.MediaPlayerService;

/**
 * The full-screen player's video view: a zoomable frame (bigframe) holding a render view, and the
 * MediaPlayerHost that plays videoUri into it. States: -1 error, 0 idle, 1 preparing, 2 prepared,
 * 3 playing, 4 paused, 5 completed. The playback state is posted on EventBus as
 * "com.android.vid.playstate".
 */
public class sdVideoView extends bigframe implements PredicateConsumer, PairConsumer, PairPredicate, ActionListener {
    /** The aspect modes the size button cycles through (VideoSizeMeasurer modes). */
    public static final int[] ASPECT_MODES = {0, 1, 2, 4, 5};

    public final Context context;
    public final SharedPreferences prefs;
    public MediaPlayerHost mediaHost;
    /**
     * Uses the -1..5 codes; isPlayable treats 2, 3, 4 and 5 as having a usable player.
     */
    public int currentState = 0;
    /**
     * The state asked for by start, pause or an error, kept even while no player can act on it.
     */
    public int targetState = 0;
    public boolean autoPlay = true;
    public boolean released;
    public boolean pendingSeek;
    public boolean restorePending;
    public boolean resumeOnStart;
    public boolean surfaceDestroyed;

    public Uri videoUri;
    public String currentPath;
    public long startPosition;
    /**
     * A seek requested before the player could take it, applied once it is prepared.
     */
    public long seekWhenPrepared;
    public long savedPosition;
    /**
     * Loaded by restoreState and consumed by seekToPosition; 0 means nothing to resume.
     */
    public long resumePosition;
    /**
     * Kept across players and applied whenever playback starts.
     */
    public float speed = 1.0f;

    public View renderView;
    public VideoSurface sizeIndicator;
    public ConfigHolder surfaceHolder;
    public final SurfaceDispatcher surfaceDispatcher;
    public int surfaceWidth;
    public int surfaceHeight;
    public int videoWidth;
    public int videoHeight;
    public int videoRotation;
    public int aspectIndex;
    /**
     * Starts at 0, the first entry of ASPECT_MODES.
     */
    public int aspectMode;

    public boolean zoomReset;
    public boolean zoomedOut;
    public Matrix inverseMatrix = new Matrix();

    public TextView subtitleView;
    public boolean subtitlesEnabled = true;
    public boolean hideMenu;
    public final Handler uiHandler;

    public PredicateConsumer playbackListener;
    public ActionListener controlListener;

    public sdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The handler runs on the main looper, so delayed messages such as 34 reach the view on
        // the UI thread.
        this.uiHandler = new Handler(Looper.getMainLooper(), new MessageHandlerTask(this, 0));
        this.surfaceDispatcher = new SurfaceDispatcher(this, 0);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // A TextureView can be zoomed by bigframe's matrix; the listed devices get a SurfaceView.
        View view = DeviceCompat.textureAllowed ? new TextureRenderView(context) : new SurfaceRenderView(context);
        addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        renderView = view;
        sizeIndicator = (VideoSurface) view;
        // Passes aspect mode 0 at construction.
        sizeIndicator.setAspectRatio(aspectMode);
        // The render view was just created, so the dispatcher hears about the surface later,
        // through the hub.
        sizeIndicator.addRenderCallback(surfaceDispatcher);
    }

    /** Opens videoUri in a new player; playback starts once prepared (autoPlay). */
    public void openVideo() {
        if (videoUri == null) {
            return;
        }
        // stopPlayer(false) keeps targetState, so a start requested before reopening still takes
        // effect once prepared.
        stopPlayer(false);
        released = false;
        try {
            MediaPlayerHost host = new MediaPlayerHost();
            mediaHost = host;
            host.preparedListener = this;
            host.videoSizeListener = this;
            host.completionListener = this;
            host.errorListener = this;
            VideoViewHolder holder = new VideoViewHolder(this);
            host.infoListener = holder;
            host.timedTextListener = holder;
            host.mediaPlayer.setDataSource(context, videoUri);
            // When no surface exists yet, the player is prepared without one.
            if (surfaceHolder != null) {
                surfaceHolder.bindToPlayer(host);
            }
            host.mediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation is asynchronous: the state stays 1 until accept(MediaPlayerHost) runs,
            // and start and seek requests are only recorded meanwhile.
            host.mediaPlayer.prepareAsync();
            MediaPlayerService.setInstance(host);
            currentState = 1;
            // Copying startPosition into the pending seek makes the prepared callback jump there.
            if (startPosition > 0) {
                seekWhenPrepared = startPosition;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Calling onAction after the failure leaves the state at -1, but still posts the
            // play-state event and tells controlListener.
            currentState = -1;
            targetState = -1;
            onAction();
        }
    }

    public boolean isPlayable() {
        return mediaHost != null && currentState != -1 && currentState != 0 && currentState != 1;
    }

    public boolean isPlaying() {
        return isPlayable() && mediaHost.isPlaying();
    }

    public void start() {
        // Before preparation only the target is recorded; the prepared callback then starts
        // playback.
        if (isPlayable()) {
            mediaHost.mediaPlayer.start();
            // The speed is applied after start, so a speed chosen while paused or unprepared holds
            // once playback runs.
            applySpeed();
            currentState = 3;
            EventBus.getDefault().post("com.android.vid.playstate");
        }
        targetState = 3;
    }

    public void pause() {
        // Pausing only applies to a player that is actually playing, but the request is recorded
        // either way. Preparation still starts playback while autoPlay is true.
        if (isPlayable() && mediaHost.isPlaying()) {
            mediaHost.mediaPlayer.pause();
            currentState = 4;
            EventBus.getDefault().post("com.android.vid.playstate");
        }
        targetState = 4;
    }

    public void seekTo(long position) {
        // A seek on a ready player clears any pending seek; otherwise the position waits for the
        // prepared callback.
        if (isPlayable()) {
            mediaHost.seekTo(position);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = position;
        }
    }

    /** Seeks to a saved resume position once (message 34). */
    public void seekToPosition(long position) {
        if (position > 0 && isPlayable()) {
            seekTo(position);
        }
        // Cleared even when no seek ran, so a saved position is used at most once.
        resumePosition = 0;
    }

    /** Releases the player; clearTarget also drops the requested state. */
    public void stopPlayer(boolean clearTarget) {
        if (mediaHost != null) {
            // A failing reset is only logged, so release and clearing the shared instance still
            // happen.
            try {
                mediaHost.mediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaHost.release();
            mediaHost = null;
            MediaPlayerService.setInstance(null);
            currentState = 0;
            if (clearTarget) {
                targetState = 0;
            }
        }
        // Set even when there was no player.
        released = true;
    }

    /** Forgets the video size and, unless keepPosition, the pending seek. */
    public void reset(boolean keepPosition) {
        if (!keepPosition) {
            seekWhenPrepared = 0;
            startPosition = 0;
        }
        videoWidth = 0;
        videoHeight = 0;
    }

    /**
     * Saves the position of path under "prog"/"prog100" (pref "save_resume_time"); near the end
     * (a minute or less left) the progress is reset so the video starts over next time.
     */
    public void saveProgress(String path, boolean commit) {
        if (path == null || prefs == null || mediaHost == null || !isPlayable()
                || !prefs.getBoolean("save_resume_time", true)) {
            return;
        }
        long position = mediaHost.getPosition();
        long duration = mediaHost.getDuration();
        long remaining = duration - position;
        // For example, duration 300000 and position 120000 leave 180000 ms, so 40 and 120000 are
        // saved; at position 250000 only 50000 ms remain and the progress is reset. A zero
        // duration also lands in the reset branch, so the percentage is never computed from it.
        if (remaining > 60000L) {
            SharedPreferences.Editor editor = prefs.edit();
            // Float division, then truncation: 1 of 3 minutes gives 33.
            editor.putInt(path + "prog100", (int) ((float) position / duration * 100.0F));
            editor.putLong(path + "prog", position);
            if (commit) editor.commit();
            else editor.apply();
        } else {
            VideoPlaylistHelper.resetProgress(path, prefs, commit);
        }
    }

    /** Reads the saved resume position of the current file. */
    public void restoreState() {
        restorePending = false;
        if (currentPath != null && prefs != null && prefs.getBoolean("save_resume_time", true)) {
            // A file with no saved entry reads 0, meaning no resume.
            resumePosition = prefs.getLong(currentPath + "prog", 0L);
        }
    }

    /** Makes a changed track selection take effect by seeking to the current position. */
    public void refresh() {
        if (isPlayable()) {
            mediaHost.seekTo(mediaHost.getPosition());
        }
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        // While not playing, the speed is only stored; start applies it later.
        if (currentState == 3) {
            applySpeed();
        }
    }

    private void applySpeed() {
        try {
            // A failure here is only logged; the player keeps its previous speed.
            PlaybackParams params = mediaHost.mediaPlayer.getPlaybackParams();
            mediaHost.mediaPlayer.setPlaybackParams(params.setSpeed(speed));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // prepared
    @Override
    public void accept(MediaPlayerHost host) {
        // The state becomes 2 first, so the seekTo and start calls below see a playable player.
        currentState = 2;
        videoWidth = host.mediaPlayer.getVideoWidth();
        videoHeight = host.mediaPlayer.getVideoHeight();
        if (videoWidth != 0 && videoHeight != 0 && sizeIndicator != null) {
            sizeIndicator.setVideoSize(videoWidth, videoHeight);
        }
        // The resume position is read before the check below that schedules it.
        restoreState();
        if (playbackListener != null) {
            playbackListener.accept(host);
        }
        if (seekWhenPrepared != 0) {
            seekTo(seekWhenPrepared);
        }
        if (autoPlay || targetState == 3) {
            start();
        } else {
            currentState = 4;
        }
        if (resumePosition > 0) {
            // Removing pending 34 messages first keeps one delayed resume seek; the 500 ms delay
            // lets playback begin before it.
            uiHandler.removeMessages(34);
            uiHandler.sendEmptyMessageDelayed(34, 500);
        }
    }

    // video size changed
    @Override
    public void accept(MediaPlayerHost host, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // Zero sizes, as for audio-only files, leave the render view's size as it was.
        if (width != 0 && height != 0 && sizeIndicator != null) {
            sizeIndicator.setVideoSize(width, height);
            requestLayout();
        }
    }

    // error: the state is marked, and returning false lets the player report completion
    @Override
    public boolean test(int what, int extra) {
        currentState = -1;
        targetState = -1;
        return false;
    }

    // completion
    @Override
    public void onAction() {
        // A player that failed keeps its error state, so play does not start it.
        if (currentState != -1) {
            currentState = 5;
            targetState = 5;
        }
        // The event is posted for errors too, so listeners refresh their play-state display.
        EventBus.getDefault().post("com.android.vid.playstate");
        if (controlListener != null) {
            controlListener.onAction();
        }
    }
}
