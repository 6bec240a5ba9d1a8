/*
 * Provider that returns the object given to its constructor on every get call, including null.
 */
package app.di;

public final class InstanceFactory implements Provider, ResolvedProvider {
    public final Object instance;

    public InstanceFactory(Object instance) {
        this.instance = instance;
    }

    @Override
    public final Object get() {
        return instance;
    }
}
