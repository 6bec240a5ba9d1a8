/*
 * Mirrors SurfaceCallbackHub for a TextureView. It stores the latest SurfaceTexture, size and
 * ready flag, and on each texture callback builds a ConfigHolder from the weakly held
 * TextureRenderView and the texture. It then passes that holder to every SurfaceDispatcher key in
 * listeners. Available maps to created, size changed to size changed, and destroyed to destroyed.
 * Per-frame updates are ignored.
 */
package app.video.listener;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import app.background.ConfigHolder;
import mp3.music.download.player.music.search.vid.widget.TextureRenderView;

/** Forwards the surface texture callbacks of a TextureRenderView to every registered dispatcher. */
public final class TextureCallbackHub implements TextureView.SurfaceTextureListener {
    public boolean ready;
    public int width;
    public int height;
    public SurfaceTexture surfaceTexture;
    public final WeakReference viewRef;
    public final ConcurrentHashMap listeners;

    public TextureCallbackHub(TextureRenderView view) {
        this.listeners = new ConcurrentHashMap();
        this.viewRef = new WeakReference(view);
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        this.surfaceTexture = surfaceTexture;
        // The width and height passed here are neither stored nor forwarded. Size stays 0 and
        // ready stays false until onSurfaceTextureSizeChanged, so the dispatchers' start-on-size
        // logic runs only from there.
        this.ready = false;
        this.width = 0;
        this.height = 0;
        ConfigHolder holder = new ConfigHolder((TextureRenderView) viewRef.get(), surfaceTexture, 2, false);
        Iterator<SurfaceDispatcher> iterator = this.listeners.keySet().iterator();
        while (iterator.hasNext())
            (iterator.next()).dispatchSurfaceCreated(holder);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
        ready = false;
        width = 0;
        height = 0;
        ConfigHolder holder = new ConfigHolder((TextureRenderView) viewRef.get(), surfaceTexture, 2, false);
        Iterator<SurfaceDispatcher> iterator = listeners.keySet().iterator();
        while (iterator.hasNext())
            (iterator.next()).dispatchSurfaceDestroyed(holder);
        // Returning true lets the TextureView release the SurfaceTexture itself after this
        // returns.
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        this.surfaceTexture = surfaceTexture;
        // Only this callback sets ready and a real size, and only it drives dispatchSizeChanged.
        this.ready = true;
        this.width = width;
        this.height = height;
        ConfigHolder holder = new ConfigHolder((TextureRenderView) viewRef.get(), surfaceTexture, 2, false);
        Iterator<SurfaceDispatcher> iterator = listeners.keySet().iterator();
        while (iterator.hasNext())
            (iterator.next()).dispatchSizeChanged(holder, width, height);
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
