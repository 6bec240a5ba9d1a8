/*
 * Holds one volatile state slot that other code changes atomically through the shared
 * STATE_UPDATER.
 */
package app.flow;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import app.coroutine.SuspendCore;

public final class AtomicStateHolder extends SuspendCore {

    /**
     * newUpdater needs a volatile Object field named exactly _state, so renaming or retyping that
     * field makes class initialization fail.
     */
    public static final AtomicReferenceFieldUpdater STATE_UPDATER
            = AtomicReferenceFieldUpdater.newUpdater(
            AtomicStateHolder.class,
            Object.class,
            "_state"
    );

    private volatile Object _state;

}
