/*
 * Shows video on a SurfaceView and passes the surface's lifecycle to every dispatcher registered
 * with addRenderCallback. Video size, sample aspect ratio, rotation and scale mode are written
 * into one shared VideoSizeMeasurer. Each change that affects layout calls requestLayout, so
 * onMeasure asks the measurer for the final dimensions. A dispatcher added after the surface
 * already exists is sent the creation, and the known size, right away.
 */
package mp3.music.download.player.music.search.vid.widget;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import app.background.ConfigHolder;
import app.video.listener.SurfaceCallbackHub;
import app.video.listener.SurfaceDispatcher;
import app.video.render.VideoSurface;
import media.util.VideoSizeMeasurer;

/**
 * Render view on a SurfaceView: its holder callbacks go through a SurfaceCallbackHub to the video
 * views' dispatchers, and its size follows VideoSizeMeasurer.
 */
public class SurfaceRenderView extends SurfaceView implements VideoSurface {
    public final VideoSizeMeasurer measurer;
    public final SurfaceCallbackHub callbackHub;

    public SurfaceRenderView(Context context) {
        super(context);
        measurer = new VideoSizeMeasurer(this);
        callbackHub = new SurfaceCallbackHub(this);
        // The hub is attached in the constructor, before the view is attached to a window, so it
        // receives the first surface callback.
        getHolder().addCallback(callbackHub);
        // Type 0 is SurfaceHolder's normal type.
        getHolder().setType(0);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return true;
    }

    @Override
    public void setVideoSize(int width, int height) {
        // Non-positive sizes are ignored and the last size is kept; for example, setVideoSize(0,
        // 720) changes nothing.
        if (width > 0 && height > 0) {
            measurer.videoWidth = width;
            measurer.videoHeight = height;
            // The surface buffer takes the video's pixel size, while the view's own size comes
            // from the measurer in onMeasure.
            getHolder().setFixedSize(width, height);
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int num, int den) {
        if (num > 0 && den > 0) {
            // Stored only when both parts are positive, so the measurer keeps its last usable
            // ratio.
            measurer.sarNum = num;
            measurer.sarDen = den;
            requestLayout();
        }
    }

    /** A SurfaceView cannot be rotated; the rotation is only kept for measuring. */
    @Override
    public void setVideoRotation(int degree) {
        measurer.rotation = degree;
    }

    @Override
    public void setAspectRatio(int mode) {
        measurer.scaleMode = mode;
        requestLayout();
    }

    @Override
    public void addRenderCallback(SurfaceDispatcher dispatcher) {
        // The map is keyed by the dispatcher itself, so adding the same dispatcher twice leaves
        // one entry.
        callbackHub.listeners.put(dispatcher, dispatcher);
        // A dispatcher added after the surface exists is told at once.
        if (callbackHub.holder != null) {
            // The holder wraps this view and the live SurfaceHolder; the texture view passes 2
            // here instead of 1.
            ConfigHolder holder = new ConfigHolder(this, callbackHub.holder, 1, false);
            dispatcher.dispatchSurfaceCreated(holder);
            // The size is replayed only once the hub is marked ready, using the width and height
            // it stored.
            if (callbackHub.ready) {
                dispatcher.dispatchSizeChanged(holder, callbackHub.width, callbackHub.height);
            }
        }
    }

    @Override
    public void removeRenderCallback(SurfaceDispatcher dispatcher) {
        // Removal sends the dispatcher no destroy event.
        callbackHub.listeners.remove(dispatcher);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measurer.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measurer.measuredWidth, measurer.measuredHeight);
    }
}
