/*
 * Wraps an Android MediaPlayer for MediaPlaybackService. setDataSource resets, loads and
 * synchronously prepares a track, reapplies the service's stored speed and pitch, attaches the
 * completion and error listeners and only then sets prepared. The listeners reach the service
 * through the service field and post to whatever PlaybackHandler the owner stored in handler,
 * which nothing here assigns. The no-argument constructor reuses the same untyped fields for an
 * unrelated job, the method-key map read by registerMethod, and the two uses share no state.
 */
package app.playback.binder;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.PowerManager;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import mp3.music.download.player.music.search.activity.MediaPlaybackService;

public final class MediaPlayerWrapper {
    public Object handler;
    public Object player;
    public boolean prepared;
    public Object service;
    public final Object completionListener;
    public final Object errorListener;

    /**
     * The partial wake lock keeps the CPU running during playback while the screen is off.
     */
    public MediaPlayerWrapper(MediaPlaybackService service) {
        this.service = service;
        MediaPlayer player = new MediaPlayer();
        this.player = player;
        this.completionListener = new PlaybackCompletionListener(this);
        this.prepared = false;
        this.errorListener = new PlaybackErrorListener(this);
        player.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
    }

    // in this form the fields back registerMethod: a method map and a key builder
    public MediaPlayerWrapper() {
        this.player = new ArrayList();
        this.handler = new HashMap();
        this.completionListener = new HashMap();
        this.errorListener = new StringBuilder(128);
    }

    /**
     * Keys each method as its name, '>', and the class name, for example "onEvent>app.Foo", and
     * stores the method's declaring class under that key. It returns true when the key is new, or
     * when the new declaring class equals or extends the stored one, and in that case the new
     * class is kept.
     */
    public boolean registerMethod(Method method, Class cls) {
        StringBuilder sb = (StringBuilder) this.errorListener;
        sb.setLength(0);
        sb.append(method.getName());
        sb.append('>');
        sb.append(cls.getName());
        String methodKey = sb.toString();
        Class<?> declaringClass = method.getDeclaringClass();
        HashMap map = (HashMap) this.completionListener;
        Class previousClass = (Class) map.put(methodKey, declaringClass);

        if (previousClass == null || previousClass.isAssignableFrom(declaringClass)) {
            return true;
        }
        // Otherwise the earlier class is put back, undoing the put above, and false is returned.
        map.put(methodKey, previousClass);
        return false;
    }

    /**
     * The local pause sits outside the try, so an IllegalStateException from the player reaches
     * the caller. Only the remote pause is guarded; it is taken when the service is attached, was
     * playing and has an active cast session.
     */
    public void pause() {
        ((MediaPlayer) this.player).pause();

        MediaPlaybackService service = (MediaPlaybackService) this.service;
        try {
            if (!service.detached && service.wasPlaying && service.castActive && service.castSession != null) {
                RemoteMediaClient remoteMediaClient = service.remoteMediaClient;
                if (remoteMediaClient != null) {
                    remoteMediaClient.pause();
                    service.resumeOnConnect = false;
                    // After 500 ms a ServiceFlagRunnable of kind 0 runs on the service handler.
                    service.playerHandler.postDelayed(new ServiceFlagRunnable(service, 0), 500);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDataSource(String str) {
        MediaPlaybackService service = (MediaPlaybackService) this.service;
        try {
            ((MediaPlayer) this.player).reset();
            ((MediaPlayer) this.player).setOnPreparedListener(null);
            if (str.startsWith("content://")) {
                ((MediaPlayer) this.player).setDataSource(service, Uri.parse(str));
            } else {
                ((MediaPlayer) this.player).setDataSource(str);
            }
            ((MediaPlayer) this.player).setAudioStreamType(AudioManager.STREAM_MUSIC);

            ((MediaPlayer) this.player).prepare();
            // Speed and pitch other than 1.0 are reapplied after prepare, so settings made on an
            // earlier track carry over.
            if (service.playbackSpeed != 1.0f) {
                setSpeed(service.playbackSpeed);
            }
            if (service.playbackPitch != 1.0f) {
                setPitch(service.playbackPitch);
            }
        } catch (IOException unused) {
            this.prepared = false;
            return;
        } catch (IllegalArgumentException unused2) {
            this.prepared = false;
            return;
        }

        ((MediaPlayer) this.player).setOnCompletionListener((PlaybackCompletionListener) this.completionListener);

        ((MediaPlayer) this.player).setOnErrorListener((PlaybackErrorListener) this.errorListener);

        // With audio effects enabled, the player's session id is broadcast with the standard
        // open-effect-session action so an equalizer can attach to this session.
        if (service.audioEffectsEnabled) {
            try {
                int sessionId = ((MediaPlayer) this.player).getAudioSessionId();
                Intent intent = new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION");
                intent.putExtra("android.media.extra.AUDIO_SESSION", sessionId);
                intent.putExtra("android.media.extra.PACKAGE_NAME", service.getPackageName());
                service.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // prepared becomes true only when every step above succeeded; stop and release reset it.
        this.prepared = true;
    }

    public void setPitch(float f) {
        MediaPlaybackService service = (MediaPlaybackService) this.service;
        try {
            // While casting, or if PlaybackParams fails (it needs API 23), the local pitch is left
            // alone and playbackPitch keeps its old value.
            if (!service.castActive) {
                MediaPlayer mediaPlayer = (MediaPlayer) this.player;
                PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
                PlaybackParams pitch = playbackParams.setPitch(f);
                mediaPlayer.setPlaybackParams(pitch);
                service.playbackPitch = f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSpeed(float f) {
        MediaPlaybackService service = (MediaPlaybackService) this.service;
        try {
            // Same rule as setPitch: playbackSpeed changes only after the player accepted the new
            // speed.
            if (!service.castActive) {
                MediaPlayer mediaPlayer = (MediaPlayer) this.player;
                PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
                PlaybackParams speed = playbackParams.setSpeed(f);
                mediaPlayer.setPlaybackParams(speed);
                service.playbackSpeed = f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVolume(float f) {
        try {
            ((MediaPlayer) this.player).setVolume(f, f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        ((MediaPlayer) this.player).start();
    }

    public void stop() {
        ((MediaPlayer) this.player).stop();
        this.prepared = false;
    }

    public void release() {
        ((MediaPlayer) this.player).release();
        this.prepared = false;
    }

    public long getDuration() {
        return ((MediaPlayer) this.player).getDuration();
    }

    public long getPosition() {
        return ((MediaPlayer) this.player).getCurrentPosition();
    }

    /**
     * The position is narrowed to int milliseconds, the type seekTo takes.
     */
    public void seek(long pos) {
        ((MediaPlayer) this.player).seekTo((int) pos);
    }
}
