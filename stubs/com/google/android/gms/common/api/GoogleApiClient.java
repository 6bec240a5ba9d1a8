/* Stand-in for Play services' GoogleApiClient (play-services-base), for the Wear data layer stand-in
 * (see com.google.android.gms.wearable.LocalWearNetwork): the local link is always there, so a
 * connect succeeds (the callbacks run on the main thread) and the failure listeners are never called. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final Set<Api> apis = new HashSet<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /**
         * The listener is dropped here, unlike Play services, which calls it when a connection
         * fails; in this stub connecting never fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, apis, callbacks);
        }
    }

    private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;

    private final Context context;
    private final Set<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private volatile int state = DISCONNECTED;

    private GoogleApiClient(Context context, Set<Api> apis, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.apis = apis;
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (state != DISCONNECTED) {
            return;
        }
        state = CONNECTING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (state == CONNECTING) {
                    connected();
                }
            }
        });
    }

    /**
     * The timeout and unit are ignored and the result is always SUCCESS, whereas Play services
     * waits up to the timeout and can return a failure.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        if (state != CONNECTED) {
            connected();
        }
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    private void connected() {
        state = CONNECTED;
        for (final ConnectionCallbacks callback : callbacks) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnected(null);
                }
            });
        }
    }

    public void disconnect() {
        state = DISCONNECTED;
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isConnecting() {
        return state == CONNECTING;
    }

    public boolean hasConnectedApi(Api api) {
        return state == CONNECTED && apis.contains(api);
    }
}
