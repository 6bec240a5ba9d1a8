/*
 * Declares integer random draws and exposes two shared sources: a serializable wrapper and a
 * default chosen by the platform.
 */
package app.random;

import platform.PlatformSupport;

public abstract class RandomSource {

    public static final SerializableRandom SERIALIZABLE;
    public static final RandomSource DEFAULT;

    static {
        // SERIALIZABLE reads DEFAULT only when drawn from, so it can be created first. A draw made
        // before DEFAULT is assigned would find it null.
        SERIALIZABLE = new SerializableRandom();
        DEFAULT = PlatformSupport.INSTANCE.defaultRandom();
    }

    public RandomSource() {
    }

    public abstract int nextInt();

    public abstract int nextBoundedInt();
}
