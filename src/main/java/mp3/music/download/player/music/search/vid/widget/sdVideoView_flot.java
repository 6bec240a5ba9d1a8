/*
 * Runs one MediaPlayerHost for videoUri inside a plain frame with a render view, for the floating
 * window. The host's callbacks are the listener fields as they are when openVideo runs; this view
 * keeps only the state codes and the play and pause logic. After preparation, startPlayback
 * decides between playing and staying paused, from autoPlay and the requested state.
 */
package mp3.music.download.player.music.search.vid.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.preference.PreferenceManager;

import app.background.ConfigHolder;
import app.dispatch.ActionDispatcher;
import app.listeners.ActionListener;
import app.listeners.PredicateConsumer;
import app.player.MediaPlayerHost;
import app.result.LaunchResultHandler;
import app.versions.CastSessionListener;
import app.video.listener.MessageHandlerTask;
import app.video.listener.SurfaceDispatcher;
import app.video.render.VideoSurface;
import media.util.DeviceCompat;

/**
 * The floating window's video view (videoflt): a frame holding a render view and the player of
 * videoUri. Prepared goes to preparedListener (then dispatchListener and startPlayback), the video
 * size to a CastSessionListener, completion to actionListener, errors to launchResultListener.
 */
public class sdVideoView_flot extends FrameLayout {
    /** The aspect modes of the render view (VideoSizeMeasurer modes). */
    public static final int[] ASPECT_RATIOS = {0, 1, 2, 4, 5};

    public final SharedPreferences prefs;
    public MediaPlayerHost player;
    public String videoPath;
    public Uri videoUri;
    public int currentState = 0;
    public int targetState = 0;
    public boolean autoPlay = true;

    public View renderView;
    public ConfigHolder surfaceHolder;
    public final SurfaceDispatcher surfaceDispatcher;
    public int videoWidth;
    public int videoHeight;
    public int videoSarNum;
    public int videoSarDen;
    public final Handler uiHandler;

    public ActionListener actionListener;
    public PredicateConsumer dispatchListener;
    public LaunchResultHandler launchResultListener;
    /**
     * Built once per view and shared by every player this view opens.
     */
    public final PredicateConsumer preparedListener = new ActionDispatcher(15, this);

    public sdVideoView_flot(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The handler runs on the main looper, so its messages reach this view on the UI thread.
        this.uiHandler = new Handler(Looper.getMainLooper(), new MessageHandlerTask(this, 1));
        this.surfaceDispatcher = new SurfaceDispatcher(this, 1);
        View view = DeviceCompat.textureAllowed ? new TextureRenderView(context) : new SurfaceRenderView(context);
        addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        renderView = view;
        ((VideoSurface) view).setAspectRatio(ASPECT_RATIOS[0]);
        ((VideoSurface) view).addRenderCallback(surfaceDispatcher);
    }

    /** Opens videoUri in a new player; playback starts once prepared. */
    public void openVideo() {
        if (videoUri == null) {
            return;
        }
        // release(false) keeps targetState, so a start requested earlier survives reopening.
        release(false);
        try {
            MediaPlayerHost host = new MediaPlayerHost();
            player = host;
            // The listener fields are read now; changing actionListener or launchResultListener
            // later does not affect the player already opened.
            host.preparedListener = preparedListener;
            host.videoSizeListener = new CastSessionListener(this);
            host.completionListener = actionListener;
            host.errorListener = launchResultListener;
            host.mediaPlayer.setDataSource(getContext(), videoUri);
            // With no surface yet, the player is prepared without one.
            if (surfaceHolder != null) {
                surfaceHolder.bindToPlayer(host);
            }
            host.mediaPlayer.setScreenOnWhilePlaying(true);
            host.mediaPlayer.prepareAsync();
            // The state stays 1 until the prepared path calls startPlayback; start and pause only
            // record the target meanwhile.
            currentState = 1;
        } catch (Exception e) {
            e.printStackTrace();
            // Only the state is marked; no listener is called from here.
            currentState = -1;
            targetState = -1;
        }
    }

    /** Releases the player; clearTarget also drops the requested state. */
    public void release(boolean clearTarget) {
        if (player != null) {
            try {
                // A failing reset is only logged, so the player is still released and dropped.
                player.mediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
            currentState = 0;
            if (clearTarget) {
                targetState = 0;
            }
        }
    }

    public boolean isInPlaybackState() {
        // True for states 2 to 5, the ones with a prepared player.
        return player != null && currentState != -1 && currentState != 0 && currentState != 1;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && player.isPlaying();
    }

    public void start() {
        // Before preparation only the target is recorded, for startPlayback to act on.
        if (isInPlaybackState()) {
            player.mediaPlayer.start();
            currentState = 3;
        }
        targetState = 3;
    }

    /** Called once prepared: starts when autoPlay or a start was requested. */
    public void startPlayback() {
        // With autoPlay false and no start requested, the view ends prepared but in state 4,
        // paused.
        if (autoPlay || targetState == 3) {
            start();
        } else {
            currentState = 4;
        }
    }

    public void pause() {
        // The pause request is recorded even when nothing is playing.
        if (isPlaying()) {
            player.mediaPlayer.pause();
            currentState = 4;
        }
        targetState = 4;
    }
}
