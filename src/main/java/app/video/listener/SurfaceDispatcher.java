/*
 * Bridges surface events from SurfaceCallbackHub and TextureCallbackHub to one video view, and
 * each method ignores events whose render view is not the view's own renderView. Created binds an
 * existing player to the new holder or opens the video. Size changed either starts playback or
 * sets currentState 4, once the target state is 3 and the size fits. Destroyed drops the holder
 * and detaches the player's display.
 */
package app.video.listener;

import android.widget.FrameLayout;

import app.background.ConfigHolder;
import mp3.music.download.player.music.search.vid.widget.sdVideoView;
import mp3.music.download.player.music.search.vid.widget.sdVideoView_flot;
import app.video.render.VideoSurface;

/** Passes surface events to a video view: mode 0 is an sdVideoView, any other mode an sdVideoView_flot. */
public final class SurfaceDispatcher {
    public final int mode;
    public final FrameLayout layout;

    public SurfaceDispatcher(FrameLayout frameLayout, int i) {
        this.mode = i;
        this.layout = frameLayout;
    }

    public final void dispatchSizeChanged(ConfigHolder holder, int width, int height) {
        switch(this.mode) {
            case 0: {
                if(holder.getRenderView() == ((sdVideoView)this.layout).renderView) {
                    ((sdVideoView)this.layout).surfaceWidth = width;
                    ((sdVideoView)this.layout).surfaceHeight = height;
                    boolean shouldStart = ((sdVideoView)this.layout).targetState == 3;
                    // If the render view must wait for a resize, the surface has to match the
                    // video size exactly. For a 1280x720 video, a 1920x1080 surface fails and
                    // playback waits for a later size change, while a 1280x720 surface passes;
                    // otherwise any size passes.
                    boolean isValidSize = !((VideoSurface)((sdVideoView)this.layout).renderView).shouldWaitForResize() || ((sdVideoView)this.layout).videoWidth == width && ((sdVideoView)this.layout).videoHeight == height;
                    if(((sdVideoView)this.layout).mediaHost != null && shouldStart && isValidSize) {
                        // A pending seekWhenPrepared offset is applied before starting; 0 means no
                        // seek.
                        if(((sdVideoView)this.layout).seekWhenPrepared != 0) {
                            ((sdVideoView)this.layout).seekTo(((sdVideoView)this.layout).seekWhenPrepared);
                        }
                        // Without autoPlay, the view only records currentState 4 and does not
                        // start.
                        if(((sdVideoView)this.layout).autoPlay) {
                            ((sdVideoView)this.layout).start();
                        } else {
                            ((sdVideoView)this.layout).currentState = 4;
                        }
                    }
                }
                return;
            }
            default: {
                if(holder.getRenderView() == ((sdVideoView_flot)this.layout).renderView) {
                    boolean shouldStart = ((sdVideoView_flot)this.layout).targetState == 3;
                    // The same size rule as mode 0, written in negated form. This branch neither
                    // records the surface size nor applies a pending seek.
                    boolean isValidSize = !(((VideoSurface)((sdVideoView_flot)this.layout).renderView).shouldWaitForResize() && (((sdVideoView_flot)this.layout).videoWidth != width || ((sdVideoView_flot)this.layout).videoHeight != height));
                    if(((sdVideoView_flot)this.layout).player != null && shouldStart && isValidSize) {
                        if(((sdVideoView_flot)this.layout).autoPlay) {
                            ((sdVideoView_flot)this.layout).start();
                        } else {
                            ((sdVideoView_flot)this.layout).currentState = 4;
                        }
                    }
                }
                return;
            }
        }
    }

    public final void dispatchSurfaceCreated(ConfigHolder holder) {
        switch(this.mode) {
            case 0: {
                // surfaceDestroyed is cleared and the holder stored before binding or opening, so
                // the view already holds the new surface when either runs.
                if(holder.getRenderView() == ((sdVideoView)this.layout).renderView) {
                    ((sdVideoView)this.layout).surfaceDestroyed = false;
                    ((sdVideoView)this.layout).surfaceHolder = holder;
                    // An existing player is rebound to the new surface rather than reopened;
                    // openVideo is called only when there is none.
                    if(((sdVideoView)this.layout).mediaHost != null) {
                        holder.bindToPlayer(((sdVideoView)this.layout).mediaHost);
                    } else {
                        ((sdVideoView)this.layout).openVideo();
                    }
                }
                return;
            }
            default: {
                if(holder.getRenderView() == ((sdVideoView_flot)this.layout).renderView) {
                    ((sdVideoView_flot)this.layout).surfaceHolder = holder;
                    if(((sdVideoView_flot)this.layout).player != null) {
                        holder.bindToPlayer(((sdVideoView_flot)this.layout).player);
                    } else {
                        ((sdVideoView_flot)this.layout).openVideo();
                    }
                }
                return;
            }
        }
    }

    public final void dispatchSurfaceDestroyed(ConfigHolder holder) {
        Object layout;
        switch(this.mode) {
            case 0: {
                layout = this.layout;
                try {
                    ((sdVideoView)layout).surfaceDestroyed = true;
                    if(holder.getRenderView() == ((sdVideoView)layout).renderView) {
                        ((sdVideoView)layout).surfaceHolder = null;
                        // setDisplay(null) detaches the player from the destroyed surface but
                        // keeps the player, so a later dispatchSurfaceCreated can rebind it
                        // through bindToPlayer.
                        if(((sdVideoView)layout).mediaHost != null) {
                            ((sdVideoView)layout).mediaHost.setDisplay(null);
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            default: {
            	int[] K_video = sdVideoView_flot.ASPECT_RATIOS;
                layout = this.layout;
                if(holder.getRenderView() == ((sdVideoView_flot)layout).renderView) {
                    ((sdVideoView_flot)layout).surfaceHolder = null;
                    if(((sdVideoView_flot)layout).player != null) {
                        ((sdVideoView_flot)layout).player.setDisplay(null);
                    }
                }
            }
        }
    }
}
