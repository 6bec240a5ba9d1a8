/*
 * Two static ImageLoader slots: one is assignable, the other is built once at class load.
 */
package app.coroutine2;

import app.images.ImageLoader;

public abstract class CoroutineDefaults {
    public static ImageLoader sharedValue;
    public static final ImageLoader defaultValue = new ImageLoader((Object) null, (Object) null, (Object) null, 5);
}
