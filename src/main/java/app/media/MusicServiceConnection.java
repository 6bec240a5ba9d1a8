/*
 * Wraps an activity's own ServiceConnection. On connect it publishes the service interface in
 * MediaStoreUtils.playbackService, clears the shared album cache if the service's media mount
 * count changed, then forwards the callback. On disconnect it forwards first and then clears the
 * shared reference.
 */
package app.media;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.playback.binder.MediaPlaybackStub;
import app.playback.service.PlaybackService;

import java.util.HashMap;

import mp3.music.download.player.music.search.activity.AdActivity;

public final class MusicServiceConnection implements ServiceConnection {
    public final AdActivity connection;

    public MusicServiceConnection(ServiceConnection serviceConnection) {
        // The argument must be an AdActivity; any other ServiceConnection throws
        // ClassCastException here.
        this.connection = (AdActivity) serviceConnection;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        PlaybackService service = MediaPlaybackStub.asInterface(binder);
        MediaStoreUtils.playbackService = service;
        try {
            int mediaMountCount = service.getMediaMountCount();
            // The album cache is cleared only when the mount count differs from the cached value.
            if (mediaMountCount != MediaStoreUtils.cachedMediaMountCount) {
                HashMap cache = MediaStoreUtils.cache;
                // Locking the map orders the clear against other code that locks it; with a cached
                // count of 2 and a service count of 3, the map is emptied and 3 is stored.
                synchronized (cache) {
                    cache.clear();
                }
                MediaStoreUtils.cachedMediaMountCount = mediaMountCount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ServiceConnection) connection).onServiceConnected(componentName, binder);
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        ((ServiceConnection) connection).onServiceDisconnected(componentName);
        MediaStoreUtils.playbackService = null;
    }
}
