/*
 * Implements PlaybackService for a service that lives in another process by turning each method
 * into one binder transaction on remote. Every public method goes through call, which writes the
 * interface token and the arguments, sends the transaction and checks the reply's exception
 * header. A small reader helper then takes the single return value and recycles the reply. remote
 * must be assigned before the first call, since the constructor leaves it null. The integer codes
 * and the argument order must match what the receiving side reads.
 */
package app.playback.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the playback binder when it lives in another process: each call is a Parcel
 * transaction with the descriptor and the codes that MediaPlaybackStub.onTransact reads.
 */
public final class MediaPlaybackServiceProxy implements PlaybackService {
    /**
     * Written as the interface token on every call; the receiving side compares it with its own
     * descriptor, so both must match exactly.
     */
    public static final String DESCRIPTOR = "info.androidhive.materialdesign.IMediaPlaybackService";
    /**
     * Assigned by whoever binds to the service; asBinder returns it, and it stays null until then.
     */
    public IBinder remote;

    public MediaPlaybackServiceProxy() {
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** Sends the arguments in order and returns the reply, read past its exception header. */
    private Parcel call(int code, Object... args) throws RemoteException {
        // Both parcels come from the pool. data is always recycled in finally, but reply is
        // recycled only on failure, because on success it is handed to the caller, and each reader
        // helper recycles it.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            for (Object a : args) {
                // long[] is checked before the scalar types, and the final branch casts to
                // Integer, so any other argument type throws ClassCastException, which the catch
                // below handles by recycling reply and rethrowing.
                if (a instanceof long[]) {
                    data.writeLongArray((long[]) a);
                } else if (a instanceof Long) {
                    data.writeLong((Long) a);
                } else if (a instanceof Float) {
                    data.writeFloat((Float) a);
                } else if (a instanceof Boolean) {
                    // Booleans travel as int 1 or 0, which bool on the reply side reads back by
                    // testing for nonzero.
                    data.writeInt((Boolean) a ? 1 : 0);
                } else {
                    data.writeInt((Integer) a);
                }
            }
            // Flag 0 makes this a two-way call that blocks until the other side has written its
            // reply.
            remote.transact(code, data, reply, 0);
            // Rethrows an exception the remote side wrote into the reply; otherwise the reply is
            // left positioned at the first return value.
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    /**
     * Used by void methods, which have nothing to read and only need the reply recycled.
     */
    private static void done(Parcel p) {
        p.recycle();
    }

    private static String str(Parcel p) {
        try {
            return p.readString();
        } finally {
            p.recycle();
        }
    }

    private static long lng(Parcel p) {
        try {
            return p.readLong();
        } finally {
            p.recycle();
        }
    }

    private static int num(Parcel p) {
        try {
            return p.readInt();
        } finally {
            p.recycle();
        }
    }

    /**
     * Reads and recycles through num, so recycling happens exactly once.
     */
    private static boolean bool(Parcel p) {
        return num(p) != 0;
    }

    private static float flt(Parcel p) {
        try {
            return p.readFloat();
        } finally {
            p.recycle();
        }
    }

    @Override public String getTrackName() throws RemoteException { return str(call(15)); }
    @Override public String getFilePath() throws RemoteException { return str(call(17)); }
    @Override public long getAudioId() throws RemoteException { return lng(call(26)); }
    @Override public String getAlbumName() throws RemoteException { return str(call(16)); }
    @Override public String getArtistName() throws RemoteException { return str(call(19)); }
    @Override public long getPosition() throws RemoteException { return lng(call(13)); }
    @Override public long getTrackDuration() throws RemoteException { return lng(call(12)); }
    @Override public String getPath() throws RemoteException { return str(call(25)); }

    @Override
    public long[] getQueue() throws RemoteException {
        // createLongArray reads a length-prefixed array and gives null when the other side wrote a
        // null array.
        Parcel p = call(22);
        try {
            return p.createLongArray();
        } finally {
            p.recycle();
        }
    }

    @Override public int getQueuePosition() throws RemoteException { return num(call(35)); }
    @Override public int getMediaMountCount() throws RemoteException { return num(call(34)); }
    @Override public void setBassBoostStrength(int strength) throws RemoteException { done(call(56, strength)); }
    @Override public long getAlbumId() throws RemoteException { return lng(call(18)); }
    @Override public void usePreset(int preset) throws RemoteException { done(call(44, preset)); }
    /**
     * position is boxed to Long, so call writes it with writeLong rather than writeInt; the
     * reply's long is returned.
     */
    @Override public long seek(long position) throws RemoteException { return lng(call(14, position)); }
    @Override public int getCurrentIndex() throws RemoteException { return num(call(4)); }
    /**
     * The long argument goes out as 8 bytes; the service replies with an int, returned unchanged.
     */
    @Override public int removeTrack(long trackId) throws RemoteException { return num(call(30, trackId)); }
    @Override public void setRepeatMode(int mode) throws RemoteException { done(call(32, mode)); }
    @Override public int getRepeatMode() throws RemoteException { return num(call(33)); }
    @Override public String getPresetName(int preset) throws RemoteException { return str(call(43, preset)); }
    @Override public void setShuffleMode(int mode) throws RemoteException { done(call(27, mode)); }
    @Override public int getShuffleMode() throws RemoteException { return num(call(28)); }
    @Override public boolean isEqualizerMissing() throws RemoteException { return bool(call(49)); }
    @Override public boolean isEffectsApplied() throws RemoteException { return bool(call(41)); }
    @Override public boolean isPlaying() throws RemoteException { return bool(call(5)); }
    @Override public boolean isFavorite() throws RemoteException { return bool(call(63)); }
    @Override public boolean isPrepared() throws RemoteException { return bool(call(65)); }
    @Override public boolean isShuffling() throws RemoteException { return bool(call(62)); }
    @Override public int getAudioSessionId() throws RemoteException { return num(call(45)); }
    @Override public void play() throws RemoteException { done(call(9)); }
    @Override public void pause() throws RemoteException { done(call(8)); }
    @Override public void initCast() throws RemoteException { done(call(64)); }
    @Override public void initEqualizer() throws RemoteException { done(call(58)); }
    @Override public void releaseEffects() throws RemoteException { done(call(57)); }
    @Override public int getNumberOfPresets() throws RemoteException { return num(call(42)); }
    @Override public int getQueueSize() throws RemoteException { return num(call(6)); }
    @Override public void setBandLevel(int band, int level) throws RemoteException { done(call(48, band, level)); }
    @Override public void setEffectsApplied(boolean applied) throws RemoteException { done(call(40, applied)); }
    @Override public void setPlaybackSpeed(float speed) throws RemoteException { done(call(37, speed)); }
    @Override public float getPitch() throws RemoteException { return flt(call(38)); }
    @Override public void next(boolean play) throws RemoteException { done(call(11, play)); }
    @Override public void setPitch(float pitch) throws RemoteException { done(call(39, pitch)); }
    @Override public float getPlaybackSpeed() throws RemoteException { return flt(call(36)); }

    @Override
    public int[] getBandLevelRange() throws RemoteException {
        Parcel p = call(47);
        try {
            return p.createIntArray();
        } finally {
            p.recycle();
        }
    }

    /**
     * first and last are written in that order as two ints.
     */
    @Override public int removeTracks(int first, int last) throws RemoteException { return num(call(29, first, last)); }
    @Override public void moveQueueItem(int fromPos, int toPos) throws RemoteException { done(call(23, fromPos, toPos)); }
    @Override public void setShuffleEnabled(boolean enabled) throws RemoteException { done(call(60, enabled)); }
    @Override public void prev(boolean play) throws RemoteException { done(call(10, play)); }
    @Override public void setRepeatEnabled(boolean enabled) throws RemoteException { done(call(66, enabled)); }
    @Override public void setEffectsEnabled(boolean enabled) throws RemoteException { done(call(51, enabled)); }
    /**
     * The array is written first, then offset as an int.
     */
    @Override public void setQueueTracks(long[] trackIds, int offset) throws RemoteException { done(call(3, trackIds, offset)); }
    @Override public int getBandLevel(int band) throws RemoteException { return num(call(46, band)); }
    @Override public void enqueueTracks(long[] trackIds, int mode) throws RemoteException { done(call(21, trackIds, mode)); }
    /**
     * The array is passed as a single argument and written with writeLongArray as one
     * length-prefixed block.
     */
    @Override public int removeTracks(long[] trackIds) throws RemoteException { return num(call(31, (Object) trackIds)); }
}
