/* Stand-in for Play services' PendingResult (play-services-base): the result of a call to a
 * stand-in host (the Wear link, the cast device). The host completes it with setResult, at once or
 * later; await() blocks until then, and a callback is called on the main thread. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class PendingResult<R extends Result> {
    private final CountDownLatch done = new CountDownLatch(1);
    private R result;
    private ResultCallback<? super R> callback;

    public PendingResult() {
    }

    public PendingResult(R result) {
        setResult(result);
    }

    /** The host's side: completes the call once; later results are ignored. */
    public void setResult(R r) {
        ResultCallback<? super R> cb;
        synchronized (this) {
            if (result != null) {
                return;
            }
            result = r;
            cb = callback;
        }
        done.countDown();
        if (cb != null) {
            deliver(cb, r);
        }
    }

    /**
     * Blocks on any thread, even the main one, where the SDK's await throws instead.
     */
    public R await() {
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> cb) {
        R r;
        synchronized (this) {
            callback = cb;
            r = result;
        }
        if (r != null) {
            deliver(cb, r);
        }
    }

    private void deliver(final ResultCallback<? super R> cb, final R r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onResult(r);
            }
        });
    }
}
