/*
 * Binder interface through which clients drive the playback service. It covers track metadata, the
 * play queue (read, replace, enqueue, move, remove), transport and seeking, shuffle and repeat
 * modes, and audio effects: equalizer bands and presets, bass boost, playback speed and pitch.
 * Every method is a remote call, so any of them can throw RemoteException when the service side
 * fails or has gone away. Callers get an implementation as an IInterface, typically from a service
 * binding.
 */
package app.playback.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface PlaybackService extends IInterface {
    String getTrackName() throws RemoteException;
    String getFilePath() throws RemoteException;
    long getAudioId() throws RemoteException;
    String getAlbumName() throws RemoteException;
    String getArtistName() throws RemoteException;
    long getPosition() throws RemoteException;
    long getTrackDuration() throws RemoteException;
    String getPath() throws RemoteException;
    /**
     * The queue is exposed as an array of long track ids, matching the ids that setQueueTracks and
     * enqueueTracks take.
     */
    long[] getQueue() throws RemoteException;
    int getQueuePosition() throws RemoteException;
    int getMediaMountCount() throws RemoteException;
    void setBassBoostStrength(int strength) throws RemoteException;
    long getAlbumId() throws RemoteException;
    void usePreset(int preset) throws RemoteException;
    long seek(long position) throws RemoteException;
    int getCurrentIndex() throws RemoteException;
    int removeTrack(long trackId) throws RemoteException;
    void setRepeatMode(int mode) throws RemoteException;
    int getRepeatMode() throws RemoteException;
    String getPresetName(int preset) throws RemoteException;
    void setShuffleMode(int mode) throws RemoteException;
    int getShuffleMode() throws RemoteException;
    boolean isEqualizerMissing() throws RemoteException;
    boolean isEffectsApplied() throws RemoteException;
    boolean isPlaying() throws RemoteException;
    boolean isFavorite() throws RemoteException;
    boolean isPrepared() throws RemoteException;
    boolean isShuffling() throws RemoteException;
    int getAudioSessionId() throws RemoteException;
    void play() throws RemoteException;
    void pause() throws RemoteException;
    void initCast() throws RemoteException;
    void initEqualizer() throws RemoteException;
    void releaseEffects() throws RemoteException;
    int getNumberOfPresets() throws RemoteException;
    int getQueueSize() throws RemoteException;
    /**
     * Sets the level of one equalizer band, in millibels; both values are truncated to short.
     */
    void setBandLevel(int band, int level) throws RemoteException;
    void setEffectsApplied(boolean applied) throws RemoteException;
    void setPlaybackSpeed(float speed) throws RemoteException;
    float getPitch() throws RemoteException;
    void next(boolean play) throws RemoteException;
    void setPitch(float pitch) throws RemoteException;
    float getPlaybackSpeed() throws RemoteException;
    int[] getBandLevelRange() throws RemoteException;
    /**
     * The two removeTracks overloads are told apart by parameter type, two ints versus a long
     * array, and each returns an int.
     */
    int removeTracks(int first, int last) throws RemoteException;
    void moveQueueItem(int fromPos, int toPos) throws RemoteException;
    void setShuffleEnabled(boolean enabled) throws RemoteException;
    void prev(boolean play) throws RemoteException;
    void setRepeatEnabled(boolean enabled) throws RemoteException;
    void setEffectsEnabled(boolean enabled) throws RemoteException;
    /**
     * offset is passed with the new id array; how the service uses it is decided on the service
     * side.
     */
    void setQueueTracks(long[] trackIds, int offset) throws RemoteException;
    int getBandLevel(int band) throws RemoteException;
    /**
     * Adds track ids to the queue instead of replacing it: mode 2 puts them after the current
     * track, mode 1 appends them and plays the first of them, any other mode appends them.
     */
    void enqueueTracks(long[] trackIds, int mode) throws RemoteException;
    int removeTracks(long[] trackIds) throws RemoteException;
}
