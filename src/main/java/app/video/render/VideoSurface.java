package app.video.render;

import android.view.View;

import app.video.listener.SurfaceDispatcher;

/**
 * The render view a video view draws into (SurfaceRenderView or TextureRenderView): it sizes
 * itself to the video by the chosen aspect mode and reports its surface to the dispatchers.
 */
public interface VideoSurface {
    View getView();

    /** True when playback must wait until the surface has the video's size. */
    boolean shouldWaitForResize();

    /**
     * Size of the decoded video in pixels, used with the aspect mode to size the view.
     */
    void setVideoSize(int width, int height);

    /**
     * Pixel shape as num/den; for example, 1/1 means square pixels, so width and height are used
     * unchanged.
     */
    void setVideoSampleAspectRatio(int num, int den);

    /**
     * Rotation of the video in degrees.
     */
    void setVideoRotation(int degree);

    /** Aspect modes of VideoSizeMeasurer: 0 fit, 1 fill, 2 wrap, 3 match, 4 16:9, 5 4:3. */
    void setAspectRatio(int mode);

    void addRenderCallback(SurfaceDispatcher dispatcher);

    void removeRenderCallback(SurfaceDispatcher dispatcher);
}
