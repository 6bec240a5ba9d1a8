/* Part of the stand-in for the Wear OS data layer of Google Play services (play-services-wearable):
 * see LocalWearNetwork. */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A declared listener service of a node: while created it gets that node's events directly; when
 * it is not, the link starts it with the event (see LocalWearNetwork).
 */
public abstract class WearableListenerService extends Service implements DataApi.DataListener, MessageApi.MessageListener {

    @Override
    public void onCreate() {
        super.onCreate();
        LocalWearNetwork.register(this);
    }

    @Override
    public void onDestroy() {
        LocalWearNetwork.unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Events come by start intent here; Play services delivers them through binding instead.
        LocalWearNetwork.dispatch(this, intent);
        return START_NOT_STICKY;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }
}
