/*
 * Stand-in for the Google Cast SDK (play-services-cast-framework) and a cast receiver device: a
 * host this project cannot have (Play services and a device on the network). The Cast classes under
 * com.google.android.gms.cast hold what the app sets and reads; this class is the one local device.
 * A load fetches the media URL (MediaInfo content id) over HTTP, from the phone's own file server,
 * and then plays it from the load position; play, pause and seek change its state, and the
 * position runs on while it plays. Each change is reported to the callbacks on the main thread.
 * It decodes nothing: its "playing" is the clock.
 */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteMediaClient {
    /** CastStatusCodes.FAILED */
    private static final int FAILED = 2100;

    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }

    public interface MediaChannelResult extends Result {
    }

    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    /** The position in ms at positionTime (SystemClock.elapsedRealtime). */
    private long position;
    private long positionTime;

    public RemoteMediaClient() {
    }

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    /** Fetches the media on a worker thread; the result fails when the server does not answer it. */
    public PendingResult<MediaChannelResult> load(final MediaInfo info, final MediaLoadOptions options) {
        final PendingResult<MediaChannelResult> pending = new PendingResult<>();
        synchronized (this) {
            playerState = MediaStatus.PLAYER_STATE_BUFFERING;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean fetched = fetch(info.getContentId());
                synchronized (RemoteMediaClient.this) {
                    if (fetched) {
                        mediaInfo = info;
                        position = options.getPlayPosition();
                        positionTime = SystemClock.elapsedRealtime();
                        playerState = options.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
                    } else {
                        playerState = MediaStatus.PLAYER_STATE_IDLE;
                    }
                }
                pending.setResult(result(fetched ? 0 : FAILED));
                statusUpdated();
            }
        }, "cast-device").start();
        return pending;
    }

    private static boolean fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[8192];
                while (in.read(buffer) != -1) {
                    // the device reads the whole media
                }
                in.close();
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }

    public PendingResult<MediaChannelResult> play() {
        return change(MediaStatus.PLAYER_STATE_PLAYING, -1);
    }

    public PendingResult<MediaChannelResult> pause() {
        return change(MediaStatus.PLAYER_STATE_PAUSED, -1);
    }

    public PendingResult<MediaChannelResult> seek(long positionMs) {
        return change(0, positionMs);
    }

    /** Ends the media (an ended session that stops casting); the last position stays readable. */
    public PendingResult<MediaChannelResult> stop() {
        return change(MediaStatus.PLAYER_STATE_IDLE, -1);
    }

    /** state 0 keeps the state, position -1 keeps the position; fails without loaded media. */
    private PendingResult<MediaChannelResult> change(int state, long newPosition) {
        synchronized (this) {
            if (mediaInfo == null) {
                return new PendingResult<>(result(FAILED));
            }
            position = newPosition >= 0 ? newPosition : getApproximateStreamPosition();
            positionTime = SystemClock.elapsedRealtime();
            if (state != 0) {
                playerState = state;
            }
            if (state == MediaStatus.PLAYER_STATE_IDLE) {
                mediaInfo = null;
            }
        }
        statusUpdated();
        return new PendingResult<>(result(0));
    }

    public synchronized long getApproximateStreamPosition() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            // This grows without limit, as no duration is known; the SDK's estimate stops at the
            // stream's duration.
            return position + (SystemClock.elapsedRealtime() - positionTime);
        }
        return position;
    }

    public synchronized int getPlayerState() {
        return playerState;
    }

    /** True while media is loaded on the device. */
    public synchronized boolean hasMediaSession() {
        return mediaInfo != null;
    }

    private static MediaChannelResult result(int statusCode) {
        final Status status = new Status(statusCode);
        return new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        };
    }

    private void statusUpdated() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : callbacks) {
                    callback.onStatusUpdated();
                }
            }
        });
    }
}
