/*
 * Lazily creates one value from a wrapped provider and returns that same value on every later get
 * call. The first caller runs the provider under this object's lock, stores the result, and drops
 * the provider, while later callers read the stored value without locking.
 */
package app.di;

public final class DoubleCheckProvider implements ValueSupplier, ResolvedProvider {
    public static final Object UNINITIALIZED = new Object();

    public volatile Provider provider;
    /**
     * Starting at a private sentinel lets a null result still count as computed, because null is
     * never equal to UNINITIALIZED.
     */
    public volatile Object instance = UNINITIALIZED;

    public DoubleCheckProvider(Provider provider) {
        this.provider = provider;
    }

    public static ValueSupplier of(Provider delegate) {
        if ((Object) delegate instanceof DoubleCheckProvider) {
            return delegate;
        }
        return new DoubleCheckProvider(delegate);
    }

    @Override
    public final Object get() {
        // Reads the volatile field only once here, so the already-computed path costs one read and
        // no lock.
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                // Re-reads under the lock because another thread may have stored the value since
                // the unlocked check.
                result = instance;
                if (result == UNINITIALIZED) {
                    result = provider.get();

                    // The lock is reentrant, so provider.get may have called back into this get on
                    // the same thread and stored a value already; an identical object is accepted,
                    // a different one throws.
                    Object currentInstance = instance;
                    if (currentInstance != UNINITIALIZED && currentInstance != result) {
                        throw new IllegalStateException(
                                "Scoped provider was invoked recursively returning different results: "
                                        + currentInstance
                                        + " & "
                                        + result
                                        + ". This is likely due to a circular dependency.");
                    }

                    instance = result;
                    // Cleared only after instance is set, so any caller that sees the stored value
                    // never needs the provider again.
                    provider = null;
                }
            }
        }
        return result;
    }
}
