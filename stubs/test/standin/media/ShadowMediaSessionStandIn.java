/*
 * Stand-in for Android's media session service (the system server part behind
 * android.media.session.MediaController), which Robolectric does not run: a session's token gets a
 * controller binder that hands each transport command (play, playFromMediaId, playFromSearch, seekTo,
 * next, custom actions, commands...) and each media button (as an ACTION_MEDIA_BUTTON intent) to that
 * session's own callback stub, as the system does, so the session's Callback runs on its handler.
 * Other controller calls answer empty.
 * A Robolectric shadow: listed in the tests' robolectric.properties (shadows=...) or a test's @Config.
 */
package standin.media;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

@Implements(MediaSession.class)
public class ShadowMediaSessionStandIn extends ShadowMediaSession {
    @RealObject
    private MediaSession session;

    @Implementation
    protected void __constructor__(Context context, String tag, Bundle sessionInfo) throws Exception {
        Shadow.invokeConstructor(MediaSession.class, session, ClassParameter.from(Context.class, context),
                ClassParameter.from(String.class, tag), ClassParameter.from(Bundle.class, sessionInfo));
        Object callbacks = ReflectionHelpers.getField(session, "mCbStub");
        Class<?> controllerType = Class.forName("android.media.session.ISessionController");
        Binder binder = new Binder();
        Object controller = Proxy.newProxyInstance(controllerType.getClassLoader(), new Class<?>[]{controllerType},
                (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        return binder;
                    }
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "controller";
                    }
                    Method target = command(callbacks, method);
                    if (target == null) {
                        Class<?> r = method.getReturnType();
                        return r == boolean.class ? Boolean.FALSE : r == long.class ? 0L : r == int.class ? 0 : null;
                    }
                    if (method.getName().equals("sendMediaButton")) {
                        args = new Object[]{args[0], new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1])};
                    }
                    Object[] to = new Object[args.length + 2];
                    to[0] = args[0];
                    // The callback stub's methods take the caller's package, pid and uid ahead of
                    // the command's own arguments, so two slots follow args[0]. Here pid and uid
                    // are always this process's own.
                    to[1] = Process.myPid();
                    to[2] = Process.myUid();
                    System.arraycopy(args, 1, to, 3, args.length - 1);
                    target.invoke(callbacks, to);
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        ReflectionHelpers.setField(session, "mSessionToken", ReflectionHelpers.callConstructor(MediaSession.Token.class,
                ClassParameter.from(int.class, Process.myUid()), ClassParameter.from(controllerType, controller)));
    }

    /** The callback method for a controller command: play -> onPlay, next -> onNext, sendCustomAction -> onCustomAction... */
    private static Method command(Object callbacks, Method method) {
        String name = method.getName();
        name = name.equals("sendCustomAction") ? "CustomAction" : name.equals("sendCommand") ? "Command"
                : name.equals("sendMediaButton") ? "MediaButtonFromController"
                : name.equals("skipToQueueItem") ? "SkipToTrack" : Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : callbacks.getClass().getMethods()) {
            if (m.getName().equals("on" + name) && m.getParameterCount() == method.getParameterCount() + 2) {
                return m;
            }
        }
        return null;
    }
}
