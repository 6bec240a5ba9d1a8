/*
 * Keeps the latest SurfaceHolder, its size and a ready flag. On each SurfaceHolder callback it
 * wraps the render view and holder in a new ConfigHolder and passes it to every SurfaceDispatcher
 * key in listeners. Android calls created, then changed one or more times, then destroyed. ready
 * becomes true only once changed reports a size, and both created and destroyed reset the size to
 * 0.
 */
package app.video.listener;

import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import app.background.ConfigHolder;
import mp3.music.download.player.music.search.vid.widget.SurfaceRenderView;

/** Forwards the surface callbacks of a SurfaceRenderView to every registered dispatcher. */
public final class SurfaceCallbackHub implements SurfaceHolder.Callback {
    public boolean ready;
    public int width;
    public int height;
    public SurfaceHolder holder;
    /**
     * Weak, so the hub does not keep the view alive; once the view is collected, get() yields null
     * for the ConfigHolder.
     */
    public final WeakReference viewRef;
    /**
     * Only the keys are used, as a set of SurfaceDispatchers. ConcurrentHashMap lets them be added
     * or removed while a callback iterates, without a ConcurrentModificationException.
     */
    public final ConcurrentHashMap listeners;

    public SurfaceCallbackHub(SurfaceRenderView view) {
        this.listeners = new ConcurrentHashMap();
        this.viewRef = new WeakReference(view);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int n, int width2, int height2) {
        this.holder = surfaceHolder;
        this.ready = true;
        this.width = width2;
        this.height = height2;
        ConfigHolder holder = new ConfigHolder((SurfaceRenderView) viewRef.get(), this.holder, 1, false);
        Iterator<SurfaceDispatcher> iterator = this.listeners.keySet().iterator();
        while (iterator.hasNext())
            iterator.next().dispatchSizeChanged(holder, width2, height2);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.holder = surfaceHolder;
        this.ready = false;
        this.width = 0;
        this.height = 0;
        ConfigHolder holder = new ConfigHolder((SurfaceRenderView) viewRef.get(), this.holder, 1, false);
        Iterator<SurfaceDispatcher> iterator = this.listeners.keySet().iterator();
        while (iterator.hasNext())
            iterator.next().dispatchSurfaceCreated(holder);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        this.holder = null;
        this.ready = false;
        this.width = 0;
        this.height = 0;
        ConfigHolder holder = new ConfigHolder((SurfaceRenderView) viewRef.get(), this.holder, 1, false);
        Iterator<SurfaceDispatcher> iterator = this.listeners.keySet().iterator();
        while (iterator.hasNext())
            iterator.next().dispatchSurfaceDestroyed(holder);
    }
}
