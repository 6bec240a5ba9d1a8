/* Part of the stand-in for the Google Cast SDK (play-services-cast-framework) and its one local cast
 * device: see framework.media.RemoteMediaClient. */
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sessions with the one local cast device. Picking the device in the cast button's chooser starts
 * one (CastContext's route); the listeners are called on the main thread, as by the SDK.
 */
public class SessionManager {
    private final List<SessionManagerListener> listeners = new CopyOnWriteArrayList<>();
    private CastSession current;
    private int sessions;

    SessionManager() {
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        // Ignores sessionClass, so this listener hears every session, unlike the SDK, which calls
        // only the listeners of that class.
        listeners.add(listener);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public synchronized CastSession getCurrentCastSession() {
        return current;
    }

    /** Connects to the local device: onSessionStarting, then onSessionStarted. */
    public synchronized void startSession() {
        if (current != null) {
            return;
        }
        final CastSession session = new CastSession("local-" + (++sessions), new RemoteMediaClient());
        current = session;
        session.connected = true;
        for (final SessionManagerListener listener : listeners) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSessionStarting(session);
                    listener.onSessionStarted(session, session.getSessionId());
                }
            });
        }
    }

    /** Disconnects: onSessionEnding, then onSessionEnded; stopCasting also stops the device's media. */
    public synchronized void endCurrentSession(boolean stopCasting) {
        final CastSession session = current;
        if (session == null) {
            return;
        }
        current = null;
        session.connected = false;
        if (stopCasting) {
            session.getRemoteMediaClient().stop();
        }
        for (final SessionManagerListener listener : listeners) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSessionEnding(session);
                    listener.onSessionEnded(session, 0);
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
