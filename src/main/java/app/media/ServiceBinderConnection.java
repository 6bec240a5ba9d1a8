/*
 * Binds the playback service for its owner: on connect it stores the interface obtained from the
 * binder in owner.player and sets serviceBound; on disconnect it clears only serviceBound, so
 * player still refers to the last interface.
 */
package app.media;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.playback.binder.MediaPlaybackStub;

import mp3.music.download.player.music.search.vearser;

public final class ServiceBinderConnection implements ServiceConnection {
    public final vearser owner;

    public ServiceBinderConnection(vearser activity) {
        this.owner = activity;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        owner.player = MediaPlaybackStub.asInterface(iBinder);
        owner.serviceBound = true;

    }

    public final void onServiceDisconnected(ComponentName componentName) {

        owner.serviceBound = false;
    }
}
