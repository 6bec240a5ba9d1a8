/* Part of the stand-in for the Google Cast SDK (play-services-cast-framework) and its one local cast
 * device: see framework.media.RemoteMediaClient. */
package com.google.android.gms.cast.framework;

import android.content.Context;

/** One per application, as one per process on a device (a test's new application gets a new one). */
public class CastContext {
    private static CastContext instance;
    private final Context application;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context application) {
        this.application = application;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new CastContext(context.getApplicationContext());
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
