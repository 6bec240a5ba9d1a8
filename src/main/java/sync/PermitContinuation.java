/*
 * Wraps the continuation in delegate and passes most calls straight through to it. When a resume
 * is delivered, it also clears the owner field d.g of the lock in owner. Both resume paths send
 * VoidResult.INSTANCE and attach a new b handler built from the lock and this wrapper.
 */
package sync;

import b3.u_2;

import e3.b;
import e3.d;

import app.function.l;

import result.VoidResult;

import w2.i1;

public final class PermitContinuation implements w2.d, i1 {
    public final d owner;
    public final w2.e delegate;

    public PermitContinuation(d owner, w2.e delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override public final void a(u_2 segment, int index) { delegate.a(segment, index); }

    @Override
    public final void b(l onCancellation, Object result) {
        VoidResult value = VoidResult.INSTANCE;
        // The result argument is ignored, and the handler gets mode 0, while d builds it with mode
        // 1.
        int mode = 0;
        // the owner is cleared before the waiter is resumed
        d.g.set(owner, null);
        delegate.b(new b(owner, this, mode), value);
    }

    @Override
    public final j.a_2 d(l onCancellation, Object result) {
        d lock = owner;
        PermitContinuation self = this;

        VoidResult value = (VoidResult) result;
        j.a_2 token = delegate.d(new b(lock, self, 1), value);
        // Unlike b, the owner is cleared only after the delegate returns a non-null token, so a
        // null token leaves the owner in place.
        if (token != null) d.g.set(lock, null);

        return token;
    }

    @Override public final void g(Object token) { delegate.g(token); }

    @Override
    public final void c(l onCancellation) {
        throw null;
    }

    @Override public final h2.i_2 getContext() { return delegate.n; }

    @Override public final void resumeWith(Object result) { delegate.resumeWith(result); }
}
