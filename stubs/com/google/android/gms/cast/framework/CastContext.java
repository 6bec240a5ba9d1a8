/* Part of the stand-in for the Google Cast SDK (play-services-cast-framework) and its one local cast
 * device: see framework.media.RemoteMediaClient. */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

/** One per application, as one per process on a device (a test's new application gets a new one). */
public class CastContext {
    private static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";
    private static CastContext instance;
    private final Context application;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context application) {
        this.application = application;
        MediaRouter.getInstance(application).addProvider(new DeviceProvider(application));
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        // A context from another application replaces the instance, which the SDK never does: its
        // instance lives for the whole process.
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new CastContext(context.getApplicationContext());
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /** The routes of cast devices. */
    public MediaRouteSelector getMergedSelector() {
        return new MediaRouteSelector.Builder().addControlCategory(CATEGORY_CAST).build();
    }

    /**
     * Offers the local device to the media router as a cast route: selecting it (the cast button's chooser)
     * starts a session, unselecting it ends the session; Stop casting (the button's controller) also stops the
     * device's media.
     */
    private final class DeviceProvider extends MediaRouteProvider {
        DeviceProvider(Context context) {
            super(context);
            IntentFilter filter = new IntentFilter();
            filter.addCategory(CATEGORY_CAST);
            setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(new MediaRouteDescriptor.Builder("local",
                    "Local cast device").addControlFilter(filter).build()).build());
        }

        @Override
        public RouteController onCreateRouteController(String routeId) {
            return new RouteController() {
                @Override
                public void onSelect() {
                    sessionManager.startSession();
                }

                @Override
                public void onUnselect(int reason) {
                    sessionManager.endCurrentSession(reason == MediaRouter.UNSELECT_REASON_STOPPED);
                }
            };
        }
    }
}
