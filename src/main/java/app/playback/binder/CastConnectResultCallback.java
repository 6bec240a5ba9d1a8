/*
 * Handles the result of a cast media load request by casting it to a media channel result and
 * announcing the connected state through the service. On success it rewinds local playback to the
 * start and plays if stopped; on failure it clears the loaded flag again.
 */
package app.playback.binder;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.Objects;

@SuppressWarnings("rawtypes")
public final class CastConnectResultCallback implements ResultCallback {
    /**
     * Task that loaded the media on the cast device.
     */
    public final CastMediaLoadTask task;

    public CastConnectResultCallback(CastMediaLoadTask task) {
        this.task = task;
    }

    @Override
    public final void onResult(Result result) {
        RemoteMediaClient.MediaChannelResult mediaChannelResult =
                (RemoteMediaClient.MediaChannelResult) result;
        task.service.notifyChange("com.android.music.castupdateconnected");
        // The flag is set before the status is checked, so it reads true for a moment even when
        // the load failed.
        task.service.castMediaLoaded = true;
        if (mediaChannelResult.getStatus().isSuccess()) {
            task.service.seek(0L);
            if (!task.service.playing) {
                task.service.play();
            }
        } else {
            task.service.castMediaLoaded = false;
            Objects.toString(mediaChannelResult.getStatus());
        }
    }
}
