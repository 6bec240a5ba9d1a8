/*
 * Lets a RandomSource be serialized. The object holds no state and reads RandomSource.DEFAULT on
 * each call, so a deserialized copy uses whatever default is current.
 */
package app.random;

import java.io.Serializable;

/** A serializable source that delegates to {@link RandomSource#DEFAULT}. */
public final class SerializableRandom extends RandomSource implements Serializable {

    public SerializableRandom() {
    }

    @Override
    public final int nextInt() {
        return RandomSource.DEFAULT.nextInt();
    }

    @Override
    public final int nextBoundedInt() {
        return RandomSource.DEFAULT.nextBoundedInt();
    }
}
