/*
 * Exposes a music playback service through a Binder, so that callers in the same process or in
 * another process can control the queue, transport, audio effects and Cast setup through one
 * interface. Remote calls arrive in onTransact as numbered codes. It reads the arguments from the
 * request parcel, calls the matching method and writes a no-exception header followed by any
 * result to the reply. Every method reaches the service through a weak reference. Most methods
 * that read or change the queue, cursor, player or effects hold the service object's monitor, so
 * these steps do not interleave with each other.
 */
package app.playback.binder;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.cast.framework.CastContext;

import java.lang.ref.WeakReference;

import app.playback.service.MediaPlaybackServiceProxy;
import app.playback.service.PlaybackService;
import app.server.FileCleaner;
import app.versions.CastSessionListener;
import com.google.android.gms.cast.framework.CastSession;
import equalizer.EqualizerState;
import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;

/**
 * Each public method either reads or writes a field of the service directly, or forwards to a
 * service method, or does the work inline under the service's monitor. onTransact is the single
 * entry point for calls that come through the Binder from other processes.
 */
public final class MediaPlaybackStub extends Binder implements PlaybackService {
    /**
     * The weak reference does not keep the service alive. Every method calls get() and uses the
     * result without checking it, so these methods assume the service is still reachable; a
     * cleared reference makes them throw NullPointerException.
     */
    public final WeakReference<MediaPlaybackService> serviceRef;

    /**
     * attachInterface registers this object under the descriptor. A queryLocalInterface call with
     * that descriptor in the same process then returns this object itself, and callers skip
     * marshalling entirely.
     */
    public MediaPlaybackStub(MediaPlaybackService mediaPlaybackService) {
        attachInterface(this, "info.androidhive.materialdesign.IMediaPlaybackService");
        this.serviceRef = new WeakReference<>(mediaPlaybackService);
    }

    /**
     * Turns a binder received from a service connection into a PlaybackService. A null binder
     * gives null. A binder in the same process returns the stub itself. Any other binder is
     * wrapped in a MediaPlaybackServiceProxy, which sends the calls across processes.
     */
    public static PlaybackService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("info.androidhive.materialdesign.IMediaPlaybackService");
        // A local interface that does not implement PlaybackService is treated like a remote
        // binder and wrapped in a proxy rather than cast, so the cast below cannot fail.
        if (queryLocalInterface == null || !(queryLocalInterface instanceof PlaybackService)) {
            MediaPlaybackServiceProxy proxy = new MediaPlaybackServiceProxy();
            proxy.remote = iBinder;
            return proxy;
        }
        return (PlaybackService) queryLocalInterface;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final String getTrackName() {
        // Forwards to the service's own getter with no lock taken here.
        return this.serviceRef.get().getTrackName();
    }

    @Override
    public final String getFilePath() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        // The lock is the same monitor the queue-editing methods below hold. This keeps the cursor
        // from being swapped between the null test and the column read.
        synchronized (mediaPlaybackService) {
            Cursor cursor = mediaPlaybackService.currentCursor;
            if (cursor == null) {
                return null;
            }
            // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks that
            // column.
            return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        }
    }

    @Override
    public final long getAudioId() {
        return this.serviceRef.get().getAudioId();
    }

    public final long getArtistId() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            Cursor cursor = mediaPlaybackService.currentCursor;
            if (cursor == null) {
                // -1 is the value used for "no current track", because the cursor is only null
                // when nothing is open.
                return -1;
            }
            return cursor.getLong(cursor.getColumnIndexOrThrow("artist_id"));
        }
    }

    @Override
    public final String getArtistName() {
        return this.serviceRef.get().getArtistName();
    }

    @Override
    public final int getAudioSessionId() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            EqualizerState equalizerState = mediaPlaybackService.effects;
            if (equalizerState == null) {
                // 0 is returned when no effects object exists yet, for example before
                // initEqualizer has run.
                return 0;
            }
            return equalizerState.audioSessionId;
        }
    }

    @Override
    public final int getNumberOfPresets() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            EqualizerState equalizerState = mediaPlaybackService.effects;
            // If either effects or its config is missing, the count is 0, so a caller that loops
            // over presets with it simply does nothing.
            if (equalizerState == null || equalizerState.config == null) {
                return 0;
            }
            return equalizerState.config.getNo_presets();
        }
    }

    @Override
    public final int getQueueSize() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            // The queue length is read under the lock so it agrees with the playList contents that
            // enqueueTracks and moveQueueItem change under the same monitor.
            return mediaPlaybackService.playListLen;
        }
    }

    @Override
    public final int getCurrentIndex() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            return mediaPlaybackService.playPos;
        }
    }

    @Override
    public final String getPath() {
        // A plain field read with no lock taken. It can return null when no path has been opened.
        return this.serviceRef.get().currentPath;
    }

    @Override
    public final float getPlaybackSpeed() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            // The default speed is 1.0. It is returned when there is no player, and also when
            // reading the playback parameters throws, because the catch leaves f unchanged.
            float f = 1.0f;
            MediaPlayerWrapper mediaPlayerWrapper = mediaPlaybackService.player;
            if (mediaPlayerWrapper != null) {
                try {
                    // The wrapper's player field is cast to MediaPlayer, so this read only
                    // succeeds when the wrapper holds a MediaPlayer. A ClassCastException is
                    // caught by the same handler as any other failure.
                    f = ((MediaPlayer) mediaPlayerWrapper.player).getPlaybackParams().getSpeed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return f;
        }
    }

    @Override
    public final long getAlbumId() {
        return this.serviceRef.get().getAlbumId();
    }

    @Override
    public final long[] getQueue() {
        // Builds the queue array through a static helper on the service class, which receives the
        // service instance as its argument.
        return MediaPlaybackService.getQueue(this.serviceRef.get());
    }

    @Override
    public final int getBandLevel(int band) {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            EqualizerState equalizerState = mediaPlaybackService.effects;
            // Without an equalizer the level reads as 0, which cannot be told apart from a real
            // flat band.
            if (equalizerState == null || equalizerState.equalizer == null) {
                return 0;
            }
            // The int is truncated to short, so for example 65537 becomes band 1.
            return equalizerState.equalizer.getBandLevel((short) band);
        }
    }

    @Override
    public final int getQueuePosition() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        // No lock is taken here; the service method manages its own state.
        return mediaPlaybackService.getQueuePosition();
    }

    @Override
    public final String getPresetName(int preset) {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            EqualizerState equalizerState = mediaPlaybackService.effects;
            // Two defaults can come back: an empty string when there is no effects object at all,
            // and "---" when effects exist but the equalizer is null. This lets a caller tell the
            // two cases apart.
            if (equalizerState == null) {
                return "";
            }
            Equalizer equalizer = equalizerState.equalizer;
            return equalizer != null ? equalizer.getPresetName((short) preset) : "---";
        }
    }

    @Override
    public final int[] getBandLevelRange() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            EqualizerState equalizerState = mediaPlaybackService.effects;
            // A null range is written to the reply by writeIntArray as a length of -1, so the
            // caller's side reads back null instead of an empty array.
            return equalizerState == null || equalizerState.config == null ? null : equalizerState.config.getBandlevelRange();
        }
    }

    @Override
    public final int getMediaMountCount() {
        // Mount count, repeat mode and shuffle mode below are plain field reads with no lock
        // taken.
        return this.serviceRef.get().mediaMountCount;
    }

    @Override
    public final int getRepeatMode() {
        return this.serviceRef.get().repeatMode;
    }

    @Override
    public final int getShuffleMode() {
        return this.serviceRef.get().shuffleMode;
    }

    @Override
    public final long getTrackDuration() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        // Duration and position are computed by the service and returned as they are.
        return mediaPlaybackService.getTrackDuration();
    }

    @Override
    public final long getPosition() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        return mediaPlaybackService.getPosition();
    }

    @Override
    public final String getAlbumName() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        return mediaPlaybackService.getAlbumName();
    }

    @Override
    public final long seek(long position) {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        // The returned long comes from the service's seek, and is passed back to remote callers by
        // code 14.
        return mediaPlaybackService.seek(position);
    }

    @Override
    public final float getPitch() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            // Same default and failure handling as getPlaybackSpeed: 1.0 unless the player's
            // playback parameters can be read.
            float f = 1.0f;
            MediaPlayerWrapper mediaPlayerWrapper = mediaPlaybackService.player;
            if (mediaPlayerWrapper != null) {
                try {
                    // The default is 1.0 when there is no player or the read fails.
                    f = ((MediaPlayer) mediaPlayerWrapper.player).getPlaybackParams().getPitch();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return f;
        }
    }

    /**
     * Mode 2 inserts the tracks right after the current position when a later track exists.
     * Every other mode appends. Mode 1 also jumps to the first appended track and starts it.
     */
    @Override
    public final void enqueueTracks(long[] trackIds, int mode) {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            // The insert only happens when at least one track follows the current one. For
            // example, playPos 3 with 5 tracks gives 4 < 5, so the new ids go in at index 4. With
            // playPos 4 of 5 the test fails and the ids are appended instead.
            if (mode == 2 && mediaPlaybackService.playPos + 1 < mediaPlaybackService.playListLen) {
                mediaPlaybackService.addToPlayList(trackIds, mediaPlaybackService.playPos + 1);
                mediaPlaybackService.notifyChange("com.android.music.queuechanged");
            } else {
                // Integer.MAX_VALUE is passed as the insert position to request an append at the
                // end of the queue.
                mediaPlaybackService.addToPlayList(trackIds, Integer.MAX_VALUE);
                mediaPlaybackService.notifyChange("com.android.music.queuechanged");
                if (mode == 1) {
                    // Assuming every id was appended, the first new track is at the old length.
                    // For example, 5 tracks plus 3 new ones gives a length of 8, and playPos
                    // becomes 8 - 3 = 5. The early return skips the empty-queue start below,
                    // because playback has already begun.
                    mediaPlaybackService.playPos = mediaPlaybackService.playListLen - trackIds.length;
                    mediaPlaybackService.openCurrent();
                    mediaPlaybackService.play();
                    mediaPlaybackService.notifyChange("com.android.music.metachanged_aby");
                    return;
                }
            }
            // A negative playPos means no track was selected, as happens when the queue was empty
            // before this call. Playback then starts from index 0 in any mode that reached this
            // point.
            if (mediaPlaybackService.playPos < 0) {
                mediaPlaybackService.playPos = 0;
                mediaPlaybackService.openCurrent();
                mediaPlaybackService.play();
                mediaPlaybackService.notifyChange("com.android.music.metachanged_aby");
            }
        }
    }

    /**
     * Removes every occurrence of trackId and returns how many were removed.
     */
    @Override
    public final int removeTrack(long trackId) {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        int i;
        synchronized (mediaPlaybackService) {
            i = 0;
            // The loop bound is reread on each pass because every removal shortens playListLen.
            for (int i2 = 0; i2 < mediaPlaybackService.playListLen; i2++) {
                if (mediaPlaybackService.playList[i2] == trackId) {
                    i += mediaPlaybackService.removeTracksInternal(i2, i2, false);
                    // The removal shifts later entries down one place, so the same index is
                    // checked again. For example, in [7,7,3] removing 7 deletes index 0, leaving
                    // [7,3], and the step back makes the loop test index 0 again and remove the
                    // second 7.
                    i2--;
                }
            }
        }
        // The change broadcast is sent after the lock is released, and only when something was
        // actually removed.
        if (i > 0) {
            mediaPlaybackService.notifyChange("com.android.music.queuechanged");
        }
        return i;
    }

    @Override
    public final int removeTracks(int first, int last) {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        // This overload takes no lock and leaves all bounds handling of first and last to
        // removeTracksInternal. Its return value is the count passed back to the caller.
        int removed = mediaPlaybackService.removeTracksInternal(first, last, false);
        if (removed > 0) {
            mediaPlaybackService.notifyChange("com.android.music.queuechanged");
        }
        return removed;
    }

    public final boolean isBassBoostEnabled() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            EqualizerState equalizerState = mediaPlaybackService.effects;
            if (equalizerState == null) {
                return false;
            }
            // This reports whether bass boost is supported, taken from the bassSupported flag, not
            // whether the effect is currently switched on.
            return equalizerState.bassSupported;
        }
    }

    @Override
    public final boolean isEffectsApplied() {
        // A plain flag read, set through setEffectsApplied or transaction code 40.
        return this.serviceRef.get().effectsApplied;
    }

    public final boolean isEffectsUnset() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            boolean z = true;
            // True means the effects object has never been created or has been cleared.
            if (mediaPlaybackService.effects != null) {
                z = false;
            }
            return z;
        }
    }

    public final boolean isEqualizerEnabled() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            EqualizerState equalizerState = mediaPlaybackService.effects;
            if (equalizerState == null || equalizerState.equalizer == null) {
                return false;
            }
            // Returns false when effects or the equalizer is missing; otherwise asks the equalizer
            // itself.
            return equalizerState.equalizer.getEnabled();
        }
    }

    @Override
    public final boolean isFavorite() {
        return this.serviceRef.get().favorite;
    }

    @Override
    public final boolean isPlaying() {
        return this.serviceRef.get().playing;
    }

    @Override
    public final boolean isEqualizerMissing() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            // Returns true only when effects exist but the equalizer could not be created.
            EqualizerState equalizerState = mediaPlaybackService.effects;
            boolean z = false;
            // When effects are null this gives false, the same as when everything is present, so
            // callers that need to tell these apart also use isEffectsUnset.
            if (equalizerState != null && equalizerState.equalizer == null) {
                z = true;
            }
            return z;
        }
    }

    @Override
    public final boolean isPrepared() {
        return this.serviceRef.get().prepared;
    }

    @Override
    public final boolean isShuffling() {
        return this.serviceRef.get().shuffleEnabled;
    }

    public final boolean isVirtualizerUnset() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            boolean z = true;
            EqualizerState equalizerState = mediaPlaybackService.effects;
            // True only when effects exist and the virtualizer field is null. A null effects
            // object gives false.
            if (equalizerState == null || equalizerState.virtualizer != null) {
                z = false;
            }
            return z;
        }
    }

    /**
     * Stops the current track without the stopPlayback flags set, then opens and plays the given index.
     * The index is not range-checked here.
     */
    public final void jumpToQueueIndex(int index) {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            // Playback is stopped before playPos changes, so the track being replaced is closed
            // before openCurrent loads the new index.
            mediaPlaybackService.stopPlayback(false, false);
            mediaPlaybackService.playPos = index;
            mediaPlaybackService.openCurrent();
            mediaPlaybackService.play();
            mediaPlaybackService.notifyChange("com.android.music.metachanged_aby");
            // In shuffle mode 2 the shuffle state is refreshed after the jump, so it is based on
            // the new current position.
            if (mediaPlaybackService.shuffleMode == 2) {
                mediaPlaybackService.updateShuffle();
            }
        }
    }

    @Override
    public final void moveQueueItem(int fromPos, int toPos) {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            int i3 = mediaPlaybackService.playListLen;
            // Positions past the end are clamped to the last index, but negative positions are
            // passed through unchanged.
            if (fromPos >= i3) {
                fromPos = i3 - 1;
            }
            if (toPos >= i3) {
                toPos = i3 - 1;
            }
            // Moving forward: entries in (fromPos, toPos] shift down one place and the moved item
            // lands at toPos. For example, in [A,B,C,D] moving 0 to 2 gives [B,C,A,D].
            if (fromPos < toPos) {
                long j = mediaPlaybackService.playList[fromPos];
                for (int i4 = fromPos; i4 < toPos; i4++) {
                    long[] jArr = mediaPlaybackService.playList;
                    jArr[i4] = jArr[i4 + 1];
                }
                mediaPlaybackService.playList[toPos] = j;
                // The current track's index follows the move. If it was the moved item, it goes to
                // toPos. If it was in (fromPos, toPos], it shifts down one. For example, playPos 2
                // (C) in [A,B,C,D] after moving 0 to 2 becomes 1, where C now sits.
                int i5 = mediaPlaybackService.playPos;
                if (i5 == fromPos) {
                    mediaPlaybackService.playPos = toPos;
                } else if (i5 >= fromPos && i5 <= toPos) {
                    mediaPlaybackService.playPos = i5 - 1;
                }
            } else if (toPos < fromPos) {
                long j2 = mediaPlaybackService.playList[fromPos];
                for (int i4 = fromPos; i4 > toPos; i4--) {
                    long[] jArr2 = mediaPlaybackService.playList;
                    jArr2[i4] = jArr2[i4 - 1];
                }
                mediaPlaybackService.playList[toPos] = j2;
                // If the current track was in [toPos, fromPos), it shifts up one. For example,
                // playPos 1 (B) after moving 3 to 1 becomes 2, where B now sits.
                int i6 = mediaPlaybackService.playPos;
                if (i6 == fromPos) {
                    mediaPlaybackService.playPos = toPos;
                } else if (i6 >= toPos && i6 <= fromPos) {
                    mediaPlaybackService.playPos = i6 + 1;
                }
            }
            // The queue-changed broadcast is sent even when fromPos equals toPos and nothing
            // moved.
            mediaPlaybackService.notifyChange("com.android.music.queuechanged");
        }
    }

    @Override
    public final void initCast() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        // getClass() throws NullPointerException up front if the weak reference was cleared,
        // before any Cast work starts.
        mediaPlaybackService.getClass();
        try {
            MyApplication myApplication = MyApplication.instance;
            // One FileCleaner is created lazily on the application instance and then shared with
            // the service, so repeated initCast calls reuse it.
            if (myApplication.fileCleaner == null) {
                myApplication.fileCleaner = new FileCleaner();
            }
            mediaPlaybackService.fileCleaner = myApplication.fileCleaner;
            // Any exception from the Cast framework lands in the catch and is only printed. Fields
            // assigned before the failing step keep their new values, and the later ones keep
            // their old values.
            CastContext castContext = CastContext.getSharedInstance(mediaPlaybackService);
            mediaPlaybackService.castSessionListener = new CastSessionListener(mediaPlaybackService);
            mediaPlaybackService.sessionManager = castContext.getSessionManager();
            // The listener is registered before the current session is read, so sessions that
            // start after this point are reported to it. The session already running, if any, is
            // attached directly below.
            mediaPlaybackService.sessionManager.addSessionManagerListener(mediaPlaybackService.castSessionListener, CastSession.class);
            mediaPlaybackService.castSession = mediaPlaybackService.sessionManager.getCurrentCastSession();
            mediaPlaybackService.attachCastSession(mediaPlaybackService.castSession);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void pause() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        // Pause, play and initEqualizer forward to the service with no lock taken here.
        mediaPlaybackService.pause();
    }

    @Override
    public final void play() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        mediaPlaybackService.play();
    }

    @Override
    public final void initEqualizer() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        mediaPlaybackService.initEqualizer();
    }

    @Override
    public final int removeTracks(long[] trackIds) {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        // Same up-front null check as in initCast.
        mediaPlaybackService.getClass();
        int i = 0;
        // A null array removes nothing and returns 0 without broadcasting.
        if (trackIds != null) {
            int length = trackIds.length;
            for (int i2 = 0; i2 < length; i2++) {
                long j = trackIds[i2];
                // The lock is taken once for each id and released between ids, so other calls can
                // run between them.
                synchronized (mediaPlaybackService) {
                    for (int i3 = 0; i3 < mediaPlaybackService.playListLen; i3++) {
                        if (mediaPlaybackService.playList[i3] == j) {
                            // The third argument is true for every id except the last in the array
                            // and false for the last. For three ids the flags are true, true,
                            // false. The flag depends on the id's position in the array, not on
                            // which occurrence is removed.
                            i += mediaPlaybackService.removeTracksInternal(i3, i3, i2 != length - 1);
                            // Stepping back re-checks the slot that the shift just filled, as in
                            // removeTrack.
                            i3--;
                        }
                    }
                }
            }
            // The broadcast is sent once after all ids are processed, and only if the total count
            // is above zero.
            if (i > 0) {
                mediaPlaybackService.notifyChange("com.android.music.queuechanged");
            }
            return i;
        }
        return 0;
    }

    @Override
    public final void setEffectsApplied(boolean applied) {
        // Only the flag is stored; no effect is switched here.
        this.serviceRef.get().effectsApplied = applied;
    }

    @Override
    public final void next(boolean play) {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        // A skip from the interface always moves on (force).
        mediaPlaybackService.gotoNext(true, play);
    }

    @Override
    public final void prev(boolean play) {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        // The play flag is forwarded unchanged to the service's prev.
        mediaPlaybackService.prev(play);
    }

    @Override
    public final void setEffectsEnabled(boolean enabled) {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        // Forwards to the service, which decides how the flag is applied to its effects.
        mediaPlaybackService.setEffectsEnabled(enabled);
    }

    @Override
    public final void usePreset(int preset) {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        // The preset index goes to the service as an int, with no range check in this class.
        mediaPlaybackService.usePreset(preset);
    }

    @Override
    public final void setPitch(float pitch) {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            // This and setPlaybackSpeed below dereference player without a null check, so a
            // missing player throws NullPointerException.
            mediaPlaybackService.player.setPitch(pitch);
        }
    }

    @Override
    public final void setBandLevel(int band, int level) {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            EqualizerState equalizerState = mediaPlaybackService.effects;
            if (equalizerState == null) {
                return;
            }
            Equalizer equalizer = equalizerState.equalizer;
            if (equalizer != null) {
                // Both values are truncated to short. For example, a level of 40000 becomes 40000
                // - 65536 = -25536.
                equalizer.setBandLevel((short) band, (short) level);
            }
        }
    }

    /**
     * It only applies while bass boost is enabled. The value is truncated to short.
     */
    @Override
    public final void setBassBoostStrength(int strength) {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            EqualizerState equalizerState = mediaPlaybackService.effects;
            if (equalizerState != null && equalizerState.bassSupported) {
                BassBoost bassBoost = equalizerState.bassBoost;
                if (bassBoost != null) {
                    bassBoost.setStrength((short) strength);
                }
            }
        }
    }

    @Override
    public final void setQueueTracks(long[] trackIds, int offset) {
        // Forwards to a static helper on the service class with the service instance, the ids and
        // the offset.
        MediaPlaybackService.setQueueTracks(this.serviceRef.get(), trackIds, offset);
    }

    @Override
    public final void setRepeatEnabled(boolean enabled) {
        // Writes the service's prepared field, the same flag that isPrepared and code 65 report.
        this.serviceRef.get().prepared = enabled;
    }

    @Override
    public final void setRepeatMode(int mode) {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        mediaPlaybackService.setRepeatMode(mode);
    }

    @Override
    public final void setShuffleEnabled(boolean enabled) {
        // Stores the flag that isShuffling and code 62 report. Shuffle mode itself is set
        // separately through setShuffleMode.
        this.serviceRef.get().shuffleEnabled = enabled;
    }

    @Override
    public final void setShuffleMode(int mode) {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        // Shuffle mode and repeat mode changes go through service methods, not direct field
        // writes.
        mediaPlaybackService.setShuffleMode(mode);
    }

    @Override
    public final void setPlaybackSpeed(float speed) {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        synchronized (mediaPlaybackService) {
            // The speed is applied through the wrapper, while getPlaybackSpeed reads it back from
            // the underlying MediaPlayer.
            mediaPlaybackService.player.setSpeed(speed);
        }
    }

    @Override
    public final void releaseEffects() {
        MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
        // Forwards to the service, which releases the effect objects that the effects getters
        // read.
        mediaPlaybackService.releaseEffects();
    }

    /**
     * Each numbered case reads its arguments in the order the caller wrote them, calls the
     * matching method, then writes the no-exception header before any result. This order is
     * required because the reading side checks the exception header before it reads the value. The
     * method returns true for every handled code.
     */
    @Override
    public final boolean onTransact(int code, Parcel parcel, Parcel parcel2, int flags) throws RemoteException {
        // Only user transaction codes are checked against the descriptor. System codes such as the
        // interface query below skip the check.
        if (code >= 1 && code <= IBinder.LAST_CALL_TRANSACTION) {
            parcel.enforceInterface("info.androidhive.materialdesign.IMediaPlaybackService");
        }
        // The interface query answers with the descriptor, so a caller can check what this binder
        // implements.
        if (code == IBinder.INTERFACE_TRANSACTION) {
            parcel2.writeString("info.androidhive.materialdesign.IMediaPlaybackService");
            return true;
        }
        // Boolean results travel as ints: 1 for true and 0 for false. Boolean arguments are read
        // as ints where any nonzero value means true.
        switch (code) {
            case 1: {
                String readString = parcel.readString();
                MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
                // Codes 1 and 2 call the service directly because the stub has no wrapper method
                // for opening a path or reloading the current entry.
                mediaPlaybackService.openPath(readString);
                parcel2.writeNoException();
                break;
            }
            case 2: {
                MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
                mediaPlaybackService.openCurrent();
                parcel2.writeNoException();
                break;
            }
            case 3:
                // Java evaluates arguments left to right, so the long array is read before the
                // offset, matching the order in which they were written.
                setQueueTracks(parcel.createLongArray(), parcel.readInt());
                parcel2.writeNoException();
                break;
            case 4:
                // Codes 4, 6 and 35 report the raw playPos, the queue length and the service's own
                // queue position in that order.
                int currentIndex = getCurrentIndex();
                parcel2.writeNoException();
                parcel2.writeInt(currentIndex);
                break;
            case 5:
                boolean isPlaying = isPlaying();
                parcel2.writeNoException();
                parcel2.writeInt(isPlaying ? 1 : 0);
                break;
            case 6:
                int queueSize = getQueueSize();
                parcel2.writeNoException();
                parcel2.writeInt(queueSize);
                break;
            case 7: {
                MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
                // Code 7 stops playback with both stopPlayback flags set.
                mediaPlaybackService.stopPlayback(true, true);
                parcel2.writeNoException();
                break;
            }
            case 8:
                pause();
                parcel2.writeNoException();
                break;
            case 9:
                play();
                parcel2.writeNoException();
                break;
            case 10:
                // Codes 10 and 11 each read one int as the play flag for the skip.
                prev(parcel.readInt() != 0);
                parcel2.writeNoException();
                break;
            case 11:
                next(parcel.readInt() != 0);
                parcel2.writeNoException();
                break;
            case 12:
                long trackDuration = getTrackDuration();
                parcel2.writeNoException();
                parcel2.writeLong(trackDuration);
                break;
            case 13:
                long position = getPosition();
                parcel2.writeNoException();
                parcel2.writeLong(position);
                break;
            case 14:
                // The new position returned by seek is written back so the caller learns where
                // playback actually landed.
                long seek = seek(parcel.readLong());
                parcel2.writeNoException();
                parcel2.writeLong(seek);
                break;
            case 15:
                String trackName = getTrackName();
                parcel2.writeNoException();
                parcel2.writeString(trackName);
                break;
            case 16:
                String albumName = getAlbumName();
                parcel2.writeNoException();
                parcel2.writeString(albumName);
                break;
            case 17:
                String filePath = getFilePath();
                parcel2.writeNoException();
                parcel2.writeString(filePath);
                break;
            case 18:
                long albumId = getAlbumId();
                parcel2.writeNoException();
                parcel2.writeLong(albumId);
                break;
            case 19:
                String artistName = getArtistName();
                parcel2.writeNoException();
                parcel2.writeString(artistName);
                break;
            case 20:
                // This returns -1 when there is no current cursor, as getArtistId does.
                long artistId = getArtistId();
                parcel2.writeNoException();
                parcel2.writeLong(artistId);
                break;
            case 21:
                // The id array comes first, then the mode that enqueueTracks reads (1, 2 or
                // another value).
                enqueueTracks(parcel.createLongArray(), parcel.readInt());
                parcel2.writeNoException();
                break;
            case 22:
                long[] queue = getQueue();
                parcel2.writeNoException();
                parcel2.writeLongArray(queue);
                break;
            case 23:
                // The first int read is fromPos and the second is toPos, following left-to-right
                // argument evaluation.
                moveQueueItem(parcel.readInt(), parcel.readInt());
                parcel2.writeNoException();
                break;
            case 24:
                jumpToQueueIndex(parcel.readInt());
                parcel2.writeNoException();
                break;
            case 25:
                String path = getPath();
                parcel2.writeNoException();
                parcel2.writeString(path);
                break;
            case 26:
                long audioId = getAudioId();
                parcel2.writeNoException();
                parcel2.writeLong(audioId);
                break;
            case 27:
                setShuffleMode(parcel.readInt());
                parcel2.writeNoException();
                break;
            case 28:
                int shuffleMode = getShuffleMode();
                parcel2.writeNoException();
                parcel2.writeInt(shuffleMode);
                break;
            case 29:
                // The two ints are read as first, then last, for the range overload of
                // removeTracks.
                int removeTracksRange = removeTracks(parcel.readInt(), parcel.readInt());
                parcel2.writeNoException();
                parcel2.writeInt(removeTracksRange);
                break;
            case 30:
                int removeTrack = removeTrack(parcel.readLong());
                parcel2.writeNoException();
                parcel2.writeInt(removeTrack);
                break;
            case 31:
                // A null array written by the caller is read back as null here, and removeTracks
                // then returns 0.
                int removeTracks = removeTracks(parcel.createLongArray());
                parcel2.writeNoException();
                parcel2.writeInt(removeTracks);
                break;
            case 32:
                setRepeatMode(parcel.readInt());
                parcel2.writeNoException();
                break;
            case 33:
                int repeatMode = getRepeatMode();
                parcel2.writeNoException();
                parcel2.writeInt(repeatMode);
                break;
            case 34:
                int mediaMountCount = getMediaMountCount();
                parcel2.writeNoException();
                parcel2.writeInt(mediaMountCount);
                break;
            case 35:
                int queuePosition = getQueuePosition();
                parcel2.writeNoException();
                parcel2.writeInt(queuePosition);
                break;
            case 36:
                float playbackSpeed = getPlaybackSpeed();
                parcel2.writeNoException();
                parcel2.writeFloat(playbackSpeed);
                break;
            case 37:
                // Speed and pitch setters read one float each. Their getters write one float back,
                // 1.0 when there is no player.
                setPlaybackSpeed(parcel.readFloat());
                parcel2.writeNoException();
                break;
            case 38:
                float pitch = getPitch();
                parcel2.writeNoException();
                parcel2.writeFloat(pitch);
                break;
            case 39:
                setPitch(parcel.readFloat());
                parcel2.writeNoException();
                break;
            case 40:
                setEffectsApplied(parcel.readInt() != 0);
                parcel2.writeNoException();
                break;
            case 41:
                boolean isEffectsApplied = isEffectsApplied();
                parcel2.writeNoException();
                parcel2.writeInt(isEffectsApplied ? 1 : 0);
                break;
            case 42:
                int numberOfPresets = getNumberOfPresets();
                parcel2.writeNoException();
                parcel2.writeInt(numberOfPresets);
                break;
            case 43:
                String presetName = getPresetName(parcel.readInt());
                parcel2.writeNoException();
                // Either of the two fallback strings from getPresetName can come back here, as
                // well as a real preset name.
                parcel2.writeString(presetName);
                break;
            case 44:
                usePreset(parcel.readInt());
                parcel2.writeNoException();
                break;
            case 45:
                int audioSessionId = getAudioSessionId();
                parcel2.writeNoException();
                parcel2.writeInt(audioSessionId);
                break;
            case 46:
                int bandLevel = getBandLevel(parcel.readInt());
                parcel2.writeNoException();
                parcel2.writeInt(bandLevel);
                break;
            case 47:
                int[] bandLevelRange = getBandLevelRange();
                parcel2.writeNoException();
                // A null range reaches the caller as a -1 length, as noted in getBandLevelRange.
                parcel2.writeIntArray(bandLevelRange);
                break;
            case 48:
                // Band first, then level, both truncated to short inside setBandLevel.
                setBandLevel(parcel.readInt(), parcel.readInt());
                parcel2.writeNoException();
                break;
            case 49:
                boolean isEqualizerMissing = isEqualizerMissing();
                parcel2.writeNoException();
                parcel2.writeInt(isEqualizerMissing ? 1 : 0);
                break;
            case 50:
                boolean isEffectsUnset = isEffectsUnset();
                parcel2.writeNoException();
                parcel2.writeInt(isEffectsUnset ? 1 : 0);
                break;
            case 51:
                setEffectsEnabled(parcel.readInt() != 0);
                parcel2.writeNoException();
                break;
            case 52:
                boolean isEqualizerEnabled = isEqualizerEnabled();
                parcel2.writeNoException();
                parcel2.writeInt(isEqualizerEnabled ? 1 : 0);
                break;
            case 53:
                boolean isBassBoostEnabled = isBassBoostEnabled();
                parcel2.writeNoException();
                parcel2.writeInt(isBassBoostEnabled ? 1 : 0);
                break;
            case 54:
                boolean isVirtualizerUnset = isVirtualizerUnset();
                parcel2.writeNoException();
                parcel2.writeInt(isVirtualizerUnset ? 1 : 0);
                break;
            case 55: {
                // The argument is read before the lock is taken. The virtualizer strength is
                // applied inline under the service monitor, and only when virtualizerEnabled is
                // set and a virtualizer exists; otherwise the value is dropped.
                int strength = parcel.readInt();
                MediaPlaybackService mediaPlaybackService = this.serviceRef.get();
                synchronized (mediaPlaybackService) {
                    EqualizerState equalizerState = mediaPlaybackService.effects;
                    if (equalizerState != null) {
                        try {
                            if (equalizerState.virtualizerEnabled) {
                                Virtualizer virtualizer = equalizerState.virtualizer;
                                if (virtualizer != null) {
                                    // The strength is truncated to short, as in
                                    // setBassBoostStrength. Any exception from the effect is
                                    // printed and the reply still reports success.
                                    virtualizer.setStrength((short) strength);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                parcel2.writeNoException();
                break;
            }
            case 56:
                // Codes 55 and 56 mirror each other: 55 is gated by virtualizerEnabled, 56 by
                // bassSupported.
                setBassBoostStrength(parcel.readInt());
                parcel2.writeNoException();
                break;
            case 57:
                releaseEffects();
                parcel2.writeNoException();
                break;
            case 58:
                initEqualizer();
                parcel2.writeNoException();
                break;
            case 59:
                // Codes 59 and 61 write and read the optionEnabled field directly, and have no
                // wrapper method in this class.
                this.serviceRef.get().optionEnabled = parcel.readInt() != 0;
                parcel2.writeNoException();
                break;
            case 60:
                setShuffleEnabled(parcel.readInt() != 0);
                parcel2.writeNoException();
                break;
            case 61:
                boolean optionEnabled = this.serviceRef.get().optionEnabled;
                parcel2.writeNoException();
                parcel2.writeInt(optionEnabled ? 1 : 0);
                break;
            case 62:
                boolean isShuffling = isShuffling();
                parcel2.writeNoException();
                parcel2.writeInt(isShuffling ? 1 : 0);
                break;
            case 63:
                boolean isFavorite = isFavorite();
                parcel2.writeNoException();
                parcel2.writeInt(isFavorite ? 1 : 0);
                break;
            case 64:
                // Cast failures are swallowed inside initCast, so this reply always carries the
                // no-exception header.
                initCast();
                parcel2.writeNoException();
                break;
            case 65:
                boolean isPrepared = isPrepared();
                parcel2.writeNoException();
                parcel2.writeInt(isPrepared ? 1 : 0);
                break;
            case 66:
                setRepeatEnabled(parcel.readInt() != 0);
                parcel2.writeNoException();
                break;
            default:
                // Codes not listed here go to Binder's default handling, which deals with system
                // transactions and returns false for codes it does not know.
                return super.onTransact(code, parcel, parcel2, flags);
        }
        // Reached only after a numbered case has written its reply.
        return true;
    }
}
