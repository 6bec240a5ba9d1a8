/*
 * Shows video on a TextureView and passes the texture's lifecycle to every dispatcher registered
 * with addRenderCallback. Size, aspect and scale inputs are written into a shared
 * VideoSizeMeasurer, which onMeasure consults. Rotation is both recorded for measuring and applied
 * to the view. A dispatcher added after the texture exists is sent the creation, and the known
 * size, right away.
 */
package mp3.music.download.player.music.search.vid.widget;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

import app.background.ConfigHolder;
import app.video.listener.SurfaceDispatcher;
import app.video.listener.TextureCallbackHub;
import app.video.render.VideoSurface;
import media.util.VideoSizeMeasurer;

/**
 * Render view on a TextureView (drawn through bigframe's zoom matrix and rotatable): its texture
 * callbacks go through a TextureCallbackHub to the video views' dispatchers.
 */
public class TextureRenderView extends TextureView implements VideoSurface {
    public final VideoSizeMeasurer measurer;
    public final TextureCallbackHub callbackHub;

    public TextureRenderView(Context context) {
        super(context);
        measurer = new VideoSizeMeasurer(this);
        callbackHub = new TextureCallbackHub(this);
        // The listener is set in the constructor so that no texture event arrives before the hub
        // is in place.
        setSurfaceTextureListener(callbackHub);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        // Returns false, where the SurfaceView variant returns true.
        return false;
    }

    @Override
    public void setVideoSize(int width, int height) {
        // Non-positive sizes are ignored. No fixed buffer size is set here, unlike the surface
        // view; only a new layout is requested.
        if (width > 0 && height > 0) {
            measurer.videoWidth = width;
            measurer.videoHeight = height;
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int num, int den) {
        if (num > 0 && den > 0) {
            measurer.sarNum = num;
            measurer.sarDen = den;
            requestLayout();
        }
    }

    @Override
    public void setVideoRotation(int degree) {
        measurer.rotation = degree;
        // Unlike the surface view, the view itself is turned about its pivot, so a 90 value shows
        // the frame sideways.
        setRotation(degree);
    }

    @Override
    public void setAspectRatio(int mode) {
        measurer.scaleMode = mode;
        requestLayout();
    }

    @Override
    public void addRenderCallback(SurfaceDispatcher dispatcher) {
        // The map is keyed by the dispatcher itself, so a repeated add keeps one entry.
        callbackHub.listeners.put(dispatcher, dispatcher);
        // A dispatcher added after the texture exists is told at once.
        if (callbackHub.surfaceTexture != null) {
            // The holder wraps this view and its SurfaceTexture; kind 2 here against kind 1 in the
            // surface view.
            ConfigHolder holder = new ConfigHolder(this, callbackHub.surfaceTexture, 2, false);
            dispatcher.dispatchSurfaceCreated(holder);
            if (callbackHub.ready) {
                dispatcher.dispatchSizeChanged(holder, callbackHub.width, callbackHub.height);
            }
        }
    }

    @Override
    public void removeRenderCallback(SurfaceDispatcher dispatcher) {
        callbackHub.listeners.remove(dispatcher);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs go through the measurer, which yields the size given to
        // setMeasuredDimension.
        measurer.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measurer.measuredWidth, measurer.measuredHeight);
    }
}
