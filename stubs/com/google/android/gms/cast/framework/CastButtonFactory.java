/* Part of the stand-in for the Google Cast SDK (play-services-cast-framework) and its one local cast
 * device: see framework.media.RemoteMediaClient. */
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    /** Offers the local device through the button's chooser: picking it starts a session, Stop casting ends it. */
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        final SessionManager sessions = CastContext.getSharedInstance(context).getSessionManager();
        button.setRoute(new MediaRouteButton.Route() {
            @Override
            public String getName() {
                return "Local cast device";
            }

            @Override
            public boolean isSelected() {
                return sessions.getCurrentCastSession() != null;
            }

            @Override
            public void select() {
                sessions.startSession();
            }

            @Override
            public void unselect() {
                sessions.endCurrentSession(true);
            }
        });
    }
}
