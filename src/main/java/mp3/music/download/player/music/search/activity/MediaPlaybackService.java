/*
 * Runs music playback as a media browser service. A queue of MediaStore ids, held in playList,
 * playListLen and playPos, feeds openCurrent, which looks each id up, keeps its row in
 * currentCursor and hands the file path to the player wrapper. Clients reach the service through
 * the stub binder, the media session callback, start-command intents from the notification and
 * widgets, and the browser tree built from MediaLibrary. Every state change goes through
 * notifyChange, which broadcasts, posts on EventBus, saves state to preferences and refreshes the
 * session and widgets. Queue and player state are guarded by the service's own monitor, and a cast
 * session can take over playback while the local player is muted and follows it.
 */
package mp3.music.download.player.music.search.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;
import androidx.preference.PreferenceManager;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.ads.PendingIntents;
import app.media.MediaStoreUtils;
import app.media2.InitState;
import app.media2.MediaBackgroundTask;
import app.media2.MediaLibrary;
import app.playback.binder.AudioFocusListener;
import app.playback.binder.CastMediaLoadTask;
import app.playback.binder.CastStatusCallback;
import app.playback.binder.FavoriteToggleTask;
import app.playback.binder.MediaPlaybackStub;
import app.playback.binder.MediaPlayerWrapper;
import app.playback.binder.MediaSessionCallback;
import app.playback.binder.MessageHandler;
import app.playback.binder.NotificationHelper;
import app.playback.binder.NotificationUpdateCallback;
import app.playback.binder.PlaybackHandler;
import app.playback.binder.QueryMediaTask;
import app.playback.binder.QueueLoader;
import app.playback.binder.ServiceCommandReceiver;
import app.server.FileCleaner;
import app.util.MediaIdUtils;
import app.versions.CastSessionListener;
import equalizer.EqualizerState;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.widget.LeftImageWidget;
import mp3.music.download.player.music.search.widget.MediaAppWidget;
import mp3.music.download.player.music.search.widget.PrevImageWidget;
import mp3.music.download.player.music.search.widget.ShuffleImageWidget;

/**
 * The music service: the play queue and its player, audio focus, the media session and browser
 * tree, the notification and the home-screen widgets. Clients bind through MediaPlaybackStub.
 */
public class MediaPlaybackService extends MediaBrowserServiceCompat {
    /**
     * Actions broadcast by notifyChange, limited to this package, so clients learn that the track,
     * the play state or the queue changed.
     */
    public static final String META_CHANGED = "com.android.music.metachanged_aby";
    public static final String PLAYSTATE_CHANGED = "com.android.music.playstatechanged_aby";
    public static final String QUEUE_CHANGED = "com.android.music.queuechanged";
    /**
     * Command actions. Those sent by notification buttons come back through onStartCommand, which
     * passes any action it does not handle itself to commandReceiver.
     */
    public static final String SERVICECMD = "com.android.music.musicservicecommand";
    public static final String TOGGLEPAUSE_ACTION = SERVICECMD + ".togglepause";
    public static final String PAUSE_ACTION = SERVICECMD + ".pause";
    public static final String PREVIOUS_ACTION = SERVICECMD + ".previous";
    public static final String NEXT_ACTION = SERVICECMD + ".next";
    public static final String FAVORITE_ACTION = SERVICECMD + ".fav";
    /**
     * These two are handled directly in onStartCommand rather than by the command receiver.
     */
    public static final String NOTIFICATION_TOGGLE = "mp3player.mp3cutter.ringtonemaker.togglepausefromnotification";
    public static final String NOTIFICATION_CLOSE = "mp3player.mp3cutter.ringtonemaker.closefromnotification";
    /**
     * Media id of the browser root returned by onGetRoot and matched in onLoadChildren.
     */
    public static final String ROOT_ID = "__ROOT__";
    /**
     * Shared by startForeground and NotificationManager.notify, so the foreground notification and
     * later updates replace one another.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * One minute in ms: the delay before message 0 on idleHandler, which is rescheduled whenever
     * playback pauses or clients leave.
     */
    public static final int IDLE_DELAY = 60000;
    /**
     * Order matters: openPath reads the track id with getLong(0), so _id must stay the first
     * column.
     */
    public static final String[] CURSOR_COLS = {"_id", "artist", "album", "title", "_data", "mime_type",
            "album_id", "artist_id", "duration"};

    // queue
    public long[] playList = new long[0];
    /**
     * Number of live entries in playList. The array itself may be longer, because addToPlayList
     * doubles its size and leaves spare slots.
     */
    public int playListLen = 0;
    /**
     * Index in playList of the open track, or -1 when there is none.
     */
    public int playPos = -1;
    /**
     * Queue positions already played in shuffle mode 1, newest last. nextPosition skips them, prev
     * pops from the end, and any removal from the queue clears the list because positions shift.
     */
    public final ArrayList<Integer> history = new ArrayList<>();
    public final Random random = new Random();
    public int mediaMountCount = 0;
    public boolean storageMounted = true;
    /**
     * Row of the open track, left on its first row. The track getters read from it and return null
     * or -1 when it is null.
     */
    public Cursor currentCursor;
    public String currentPath;
    /**
     * Counts consecutive failed opens, so openCurrent stops skipping ahead after ten. reloadQueue
     * sets it to 20 beforehand to turn skipping off entirely.
     */
    public int openFailedCount = 0;

    // player and handlers
    public MediaPlayerWrapper player;
    public PlaybackHandler playerHandler;
    public MessageHandler idleHandler;
    public PowerManager.WakeLock wakeLock;
    public SharedPreferences preferences;
    public AudioManager audioManager;
    public AudioFocusListener focusListener;
    public IBinder serviceBinder;
    /**
     * Three instances of one receiver class, told apart by the mode number given in onCreate: 1
     * for commands, 0 for noisy audio, 2 for storage mounts.
     */
    public ServiceCommandReceiver commandReceiver, noisyReceiver, mountReceiver;
    /**
     * Reapplies the sleep timer when any of its three keys changes. It is kept in a field because
     * SharedPreferences holds listeners weakly, and onDestroy needs the same instance to
     * unregister it.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener timerListener = (p, key) -> {
        if ("timeout_enabled".equals(key) || "time_oute".equals(key) || "timeout_based_track".equals(key)) {
            applySleepTimer();
        }
    };

    // play state
    public boolean playing, pausedByFocusLoss, wasPlaying, hasClients, isSwitching, detached;
    /**
     * repeatMode 0 stops at the end of the queue and any other value wraps. shuffleMode 0 is
     * linear, 1 is random without repeats until all tracks are played, and 2 is auto-shuffle,
     * which trims and refills the queue. lastStartId is the latest onStartCommand id, passed to
     * stopSelf.
     */
    public int repeatMode = 0, shuffleMode = 0, lastStartId = -1;
    public boolean effectsApplied, favorite, prepared, shuffleEnabled, optionEnabled;
    public boolean sleepAfterSongsEnabled;
    /**
     * When sleep-after-songs is on, sleepAfterSongsCount holds the number of tracks from
     * preferences, and songsPlayedCount counts automatic advances, starting from 1.
     */
    public int sleepAfterSongsCount, songsPlayedCount;
    /**
     * playbackSpeed is reported as the session's playback rate while playing.
     */
    public float playbackSpeed = 1.0f, playbackPitch = 1.0f;
    public boolean audioEffectsEnabled;
    public EqualizerState effects;

    // media session and browser
    public MediaSessionCompat mediaSession;
    /**
     * The media session's queue. A non-negative queueIndex becomes the active queue item id in
     * updatePlaybackState.
     */
    public List<MediaSessionCompat.QueueItem> queue;
    public int queueIndex = -1;
    public MediaLibrary library;

    // cast
    public CastSession castSession;
    public CastSessionListener castSessionListener;
    public SessionManager sessionManager;
    public RemoteMediaClient remoteMediaClient;
    /**
     * syncCastPosition starts true, so seek also moves the remote client. setRemoteMode clears it
     * briefly while copying the remote position back.
     */
    public boolean castAvailable, castSessionActive, castActive, castSyncEnabled, syncCastPosition = true,
            castMediaLoaded, resumeCast, remoteStateChanging, resumeOnConnect, sessionResumed, playingBeforeCast;
    public Object albumArtHandler;
    public FileCleaner fileCleaner;

    // home-screen widgets
    public final MediaAppWidget appWidget = new MediaAppWidget();
    public final PrevImageWidget prevImageWidget = new PrevImageWidget();
    public final LeftImageWidget leftImageWidget = new LeftImageWidget();
    public final ShuffleImageWidget shuffleImageWidget = new ShuffleImageWidget();

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        focusListener = new AudioFocusListener(this, 1);
        // Both handlers run on the main looper. playerHandler is created before the player because
        // the wrapper is given it as its handler below.
        playerHandler = new PlaybackHandler(this, Looper.getMainLooper());
        idleHandler = new MessageHandler(this, Looper.getMainLooper(), 2);
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // The wake lock is not reference counted, so the single release in onDestroy drops it
        // however many times it was acquired.
        wakeLock.setReferenceCounted(false);
        player = new MediaPlayerWrapper(this);
        player.handler = playerHandler;
        serviceBinder = new MediaPlaybackStub(this);
        library = new MediaLibrary(this);

        // Notification channels exist from API 26. The channel my_service is the one the
        // notification builder uses, and it is created only if missing. It is configured before
        // creation because an app cannot change a channel's settings afterwards.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (NotificationHelper.getServiceChannel(nm) == null) {
                NotificationChannel channel = new NotificationChannel("my_service", getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_LOW);
                NotificationHelper.silenceChannel(channel);
                NotificationHelper.disableVibration(channel);
                NotificationHelper.disableLights(channel);
                NotificationHelper.setLockscreenPublic(channel);
                nm.createNotificationChannel(channel);
            }
        }

        // The session handles media buttons and transport controls through MediaSessionCallback.
        // The button receiver's pending intent sets its mutability flag explicitly, which API 31
        // and later require.
        mediaSession = new MediaSessionCompat(this, "MediaPlaybackService");
        mediaSession.setCallback(new MediaSessionCallback(this));
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setMediaButtonReceiver(PendingIntent.getBroadcast(this, 0,
                new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(this, handleMediabuttonLolipoplater.class),
                PendingIntent.FLAG_IMMUTABLE));
        // Publishing the token lets media browser clients connect to this session.
        setSessionToken(mediaSession.getSessionToken());

        // Only the command receiver is not exported, since its actions are the app's own. The
        // noisy-audio and media-mount broadcasts come from the system.
        commandReceiver = new ServiceCommandReceiver(this, 1);
        IntentFilter commandFilter = new IntentFilter(SERVICECMD);
        commandFilter.addAction(TOGGLEPAUSE_ACTION);
        commandFilter.addAction(PAUSE_ACTION);
        commandFilter.addAction(NEXT_ACTION);
        commandFilter.addAction(PREVIOUS_ACTION);
        ContextCompat.registerReceiver(this, commandReceiver, commandFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        noisyReceiver = new ServiceCommandReceiver(this, 0);
        ContextCompat.registerReceiver(this, noisyReceiver,
                new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY), ContextCompat.RECEIVER_EXPORTED);
        mountReceiver = new ServiceCommandReceiver(this, 2);
        IntentFilter mountFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
        mountFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // MEDIA_EJECT and MEDIA_MOUNTED carry a file: data URI, so without this scheme the filter
        // would match none of them.
        mountFilter.addDataScheme("file");
        ContextCompat.registerReceiver(this, mountReceiver, mountFilter, ContextCompat.RECEIVER_EXPORTED);

        // The timer listener and the timer are set up before reloadQueue, which may open the saved
        // track. The idle message is scheduled now so it fires if no client binds and nothing
        // plays within a minute.
        preferences.registerOnSharedPreferenceChangeListener(timerListener);
        applySleepTimer();
        reloadQueue();
        playerHandler.sendEmptyMessageDelayed(190, 500);
        idleHandler.sendEmptyMessageDelayed(0, IDLE_DELAY);
    }

    @Override
    public void onDestroy() {
        detached = true;
        // Pausing first lets saveQueue record the final seek position while the player is still
        // prepared, before player.release below.
        if (playing) {
            pause();
        }
        saveQueue(true);
        // Pending messages are dropped before the player and session are released, so none of them
        // run against released objects.
        playerHandler.removeCallbacksAndMessages(null);
        idleHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(commandReceiver);
        unregisterReceiver(noisyReceiver);
        unregisterReceiver(mountReceiver);
        preferences.unregisterOnSharedPreferenceChangeListener(timerListener);
        // Focus is abandoned with the same listener instance that play uses to request it.
        audioManager.abandonAudioFocus(focusListener);
        if (sessionManager != null && castSessionListener != null) {
            sessionManager.removeSessionManagerListener(castSessionListener, CastSession.class);
        }
        releaseEffects();
        mediaSession.release();
        player.release();
        if (currentCursor != null) {
            currentCursor.close();
            currentCursor = null;
        }
        wakeLock.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binds with the media browser action go to the browser base class. Any other intent gets
        // the app's own binder.
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        // A bound client keeps the service alive, so any pending idle message is dropped.
        idleHandler.removeCallbacksAndMessages(null);
        hasClients = true;
        return serviceBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        // Same as onBind for app clients: the idle timer stops while a client is bound.
        idleHandler.removeCallbacksAndMessages(null);
        hasClients = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Browser clients do not affect hasClients or the idle timer.
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onUnbind(intent);
        }
        // The full queue is saved whenever the last app client leaves.
        hasClients = false;
        saveQueue(true);
        // The service stays alive while playing, or while paused by focus loss.
        if (playing || pausedByFocusLoss) {
            return true;
        }
        // With tracks queued, or message 1 pending on the player handler, the service waits out
        // the idle delay instead of stopping now.
        if (playListLen > 0 || playerHandler.hasMessages(1)) {
            idleHandler.sendEmptyMessageDelayed(0, IDLE_DELAY);
            return true;
        }
        // stopSelf with the last start id stops only if no newer start command has arrived.
        // Returning true asks for onRebind on the next bind.
        stopSelf(lastStartId);
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept for stopSelf, so a stop requested before a newer start arrived is ignored.
        lastStartId = startId;
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                // Hardware and headset buttons are dispatched to the session callback.
                MediaButtonReceiver.handleIntent(mediaSession, intent);
            } else if (NOTIFICATION_TOGGLE.equals(action)) {
                if (playing) {
                    pause();
                    // A pause from the notification is the user's choice, so it no longer counts
                    // as a focus-loss pause, which onUnbind would keep the service alive for.
                    pausedByFocusLoss = false;
                } else {
                    play();
                }
            } else if (NOTIFICATION_CLOSE.equals(action)) {
                closeFromNotification();
            } else if (FAVORITE_ACTION.equals(action)) {
                // Toggles the favourite flag through FavoriteToggleTask.
                new FavoriteToggleTask(this, 1).execute((Object[]) null);
            } else {
                // Remaining actions, such as next and previous from notification buttons, are
                // handled as if commandReceiver had received them.
                commandReceiver.onReceive(this, intent);
            }
        }
        // Every command restarts the one-minute idle timer.
        idleHandler.removeCallbacksAndMessages(null);
        idleHandler.sendEmptyMessageDelayed(0, IDLE_DELAY);
        // START_STICKY lets the system recreate the service with a null intent after it is killed,
        // which the null check above allows for.
        return START_STICKY;
    }

    // ---- queue ----

    public static long[] getQueue(MediaPlaybackService svc) {
        // Returns a copy of only the live part of playList, so callers never see the spare
        // capacity and cannot change the queue.
        synchronized (svc) {
            long[] list = new long[svc.playListLen];
            System.arraycopy(svc.playList, 0, list, 0, svc.playListLen);
            return list;
        }
    }

    /** Replaces the queue (when it differs) and plays from pos; pos -1 starts at a random track. */
    public static void setQueueTracks(MediaPlaybackService svc, long[] list, int pos) {
        synchronized (svc) {
            // Handing over an explicit list ends auto-shuffle, which would otherwise trim and
            // refill it, but keeps the random order.
            if (svc.shuffleMode == 2) {
                svc.shuffleMode = 1;
            }
            // Taken before the queue changes, so META_CHANGED is sent only when the open id really
            // changes. getAudioId is -1 while nothing is prepared.
            long oldId = svc.getAudioId();
            // The queue is replaced only if the length or any id differs. Playing the same list
            // from another position keeps the queue and sends no QUEUE_CHANGED.
            boolean newList = svc.playListLen != list.length;
            for (int i = 0; !newList && i < list.length; i++) {
                newList = list[i] != svc.playList[i];
            }
            if (newList) {
                svc.addToPlayList(list, -1);
                svc.notifyChange(QUEUE_CHANGED);
            }
            if (svc.playListLen == 0) {
                return;
            }
            // History indexes positions in the old order, so it is cleared.
            svc.history.clear();
            // Example: with 5 tracks, pos 2 plays the third one, while pos -1 or pos 7 picks a
            // track at random.
            svc.playPos = pos >= 0 && pos < svc.playListLen ? pos : svc.random.nextInt(svc.playListLen);
            svc.openCurrent();
            svc.play();
            if (oldId != svc.getAudioId()) {
                svc.notifyChange(META_CHANGED);
            }
        }
    }

    /** Inserts ids at position (Integer.MAX_VALUE appends); a negative position replaces the queue. */
    public void addToPlayList(long[] list, int position) {
        synchronized (this) {
            int add = list.length;
            // A negative position empties the queue first, so the new ids replace it.
            if (position < 0) {
                playListLen = 0;
                position = 0;
            }
            // Growth doubles the needed size: 3 entries plus 2 new ones in a 3-slot array give 10
            // slots. Only the live part is copied over.
            if (playList.length < playListLen + add) {
                long[] grown = new long[(playListLen + add) * 2];
                System.arraycopy(playList, 0, grown, 0, playListLen);
                playList = grown;
            }
            // Positions past the end, such as Integer.MAX_VALUE, become an append.
            if (position > playListLen) {
                position = playListLen;
            }
            // The tail from position moves right by add slots, then the new ids fill the gap.
            // playPos is not adjusted here, even if the current track shifted.
            System.arraycopy(playList, position, playList, position + add, playListLen - position);
            System.arraycopy(list, 0, playList, position, add);
            playListLen += add;
            // Reached only when the queue was replaced by an empty list: the open row is dropped
            // and clients are told.
            if (playListLen == 0 && currentCursor != null) {
                currentCursor.close();
                currentCursor = null;
                notifyChange(META_CHANGED);
            }
        }
    }

    /** Removes queue entries first..last; returns how many went. defer holds back the change broadcast. */
    public int removeTracksInternal(int first, int last, boolean defer) {
        synchronized (this) {
            // An inverted range removes nothing. Otherwise the bounds are clamped to the queue.
            if (last < first) {
                return 0;
            }
            if (first < 0) {
                first = 0;
            }
            if (last >= playListLen) {
                last = playListLen - 1;
            }
            boolean current = false;
            // If the current track is removed, playPos moves to first, the track that slides into
            // its place. If the current track lies after the range, it shifts back by the count.
            // Example: playPos 8 with 2..4 removed leaves playPos 5.
            if (first <= playPos && playPos <= last) {
                playPos = first;
                current = true;
            } else if (playPos > last) {
                playPos -= last - first + 1;
            }
            int count = last - first + 1;
            // Closes the gap by moving the entries after last down to first.
            System.arraycopy(playList, last + 1, playList, first, playListLen - last - 1);
            playListLen -= count;
            // Shuffle history holds positions that no longer match, so it is dropped.
            history.clear();
            if (current) {
                // Removing the last remaining track stops playback entirely and leaves no current
                // position.
                if (playListLen == 0) {
                    stopPlayback(true, true);
                    playPos = -1;
                } else {
                    // When the removed block was at the end, the position wraps to the first
                    // track. The track is reopened and resumes only if it was playing.
                    if (playPos >= playListLen) {
                        playPos = 0;
                    }
                    boolean was = playing;
                    stopPlayback(false, false);
                    openCurrent();
                    if (was) {
                        play();
                    }
                }
                // defer holds back META_CHANGED for callers such as updateShuffle that send their
                // own notice afterwards.
                if (!defer) {
                    notifyChange(META_CHANGED);
                }
            }
            return count;
        }
    }

    /** Auto-shuffle (mode 2): drops tracks long played and keeps 7 random tracks ahead. */
    public void updateShuffle() {
        synchronized (this) {
            if (shuffleMode != 2) {
                return;
            }
            // Keeps at most ten played tracks behind the current one. Example: at playPos 15,
            // entries 0..5 go and playPos becomes 9.
            if (playPos > 10) {
                removeTracksInternal(0, playPos - 10, true);
            }
            // Reads every song id from MediaStore and closes the cursor at once. These ids are the
            // pool for random picks.
            Cursor c = MediaStoreUtils.getAllSongsCursor(this);
            long[] all = MediaStoreUtils.getAllSongIds(c);
            if (c != null) {
                c.close();
            }
            // Tops up the tracks ahead of the current one to seven. Picks are independent, so one
            // id can appear twice, and nothing is added when the library is empty.
            int ahead = playListLen - playPos - 1;
            for (int i = ahead; i < 7 && all.length > 0; i++) {
                addToPlayList(new long[]{all[random.nextInt(all.length)]}, Integer.MAX_VALUE);
            }
            notifyChange(QUEUE_CHANGED);
        }
    }

    public void saveQueue(boolean full) {
        // The editor is taken before the lock and applied after it, so the asynchronous write does
        // not run while the service monitor is held.
        SharedPreferences.Editor ed = preferences.edit();
        synchronized (this) {
            // The id list is written only when full is set. Position, seek point and modes are
            // always written. Example: ids 4, 9 and 12 are stored as 4,9,12.
            if (full) {
                StringBuilder q = new StringBuilder();
                for (int i = 0; i < playListLen; i++) {
                    if (i > 0) {
                        q.append(',');
                    }
                    q.append(playList[i]);
                }
                ed.putString("queue", q.toString());
            }
            ed.putInt("curpos", playPos);
            // The seek point is known only while the player is prepared. Otherwise the previously
            // saved value stays.
            if (player != null && player.prepared) {
                ed.putLong("seekpos", player.getPosition());
            }
            ed.putInt("repeatmode", repeatMode);
            ed.putInt("shufflemode", shuffleMode);
        }
        ed.apply();
    }

    public void reloadQueue() {
        synchronized (this) {
            // Rebuilds the queue from the comma-separated list saveQueue writes. Empty pieces are
            // skipped.
            String q = preferences.getString("queue", "");
            playListLen = 0;
            for (String s : q.split(",")) {
                if (!s.isEmpty()) {
                    addToPlayList(new long[]{Long.parseLong(s)}, Integer.MAX_VALUE);
                }
            }
            repeatMode = preferences.getInt("repeatmode", 0);
            shuffleMode = preferences.getInt("shufflemode", 0);
            int pos = preferences.getInt("curpos", 0);
            // A stored position outside the rebuilt queue discards the whole queue.
            if (playListLen == 0 || pos < 0 || pos >= playListLen) {
                playListLen = 0;
                return;
            }
            playPos = pos;
            // Set to 20 so that the skip-ahead in openCurrent, which needs a count under 10, never
            // runs: a saved track that will not open is not replaced by a different one.
            openFailedCount = 20;
            openCurrent();
            openFailedCount = 0;
            // If the saved track cannot be prepared, the queue is dropped rather than kept without
            // a playable current track.
            if (!player.prepared) {
                playListLen = 0;
                return;
            }
            long seek = preferences.getLong("seekpos", 0);
            // A seek point beyond the track's length falls back to 0. getTrackDuration is valid
            // here because the player is prepared.
            seek(seek >= 0 && seek < getTrackDuration() ? seek : 0);
            // Session metadata is set directly, so restoring sends no change broadcast.
            updateMetadata();
        }
    }

    // ---- playback ----

    public void openCurrent() {
        synchronized (this) {
            // Stopping first also closes currentCursor, so openPath sees the new cursor set below
            // and does not rewrite the queue.
            stopPlayback(false, false);
            if (playListLen == 0 || playPos < 0 || playPos >= playListLen) {
                return;
            }
            // isSwitching is true only while the new source is being set.
            isSwitching = true;
            // Looks up the queued id. Its _data column is the file path handed to the player.
            currentCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, CURSOR_COLS,
                    "_id=?", new String[]{String.valueOf(playList[playPos])}, null);
            if (currentCursor != null && currentCursor.moveToFirst()) {
                openPath(currentCursor.getString(currentCursor.getColumnIndexOrThrow("_data")));
            } else if (currentCursor != null) {
                currentCursor.close();
                currentCursor = null;
            }
            isSwitching = false;
            if (player.prepared) {
                openFailedCount = 0;
                return;
            }
            // the track cannot be opened: try the following ones (up to 10), else stop
            if (openFailedCount++ < 10 && playListLen > 1) {
                int pos = nextPosition(false);
                if (pos >= 0) {
                    playPos = pos;
                    openCurrent();
                    return;
                }
            }
            // Giving up resets the counter for the next attempt and leaves the service not
            // playing.
            openFailedCount = 0;
            if (playing) {
                playing = false;
                notifyChange(PLAYSTATE_CHANGED);
            }
        }
    }

    /** Opens a file; when it is not the queue's current track, the queue becomes that track. */
    public void openPath(String path) {
        synchronized (this) {
            if (path == null) {
                return;
            }
            // A null cursor means the call came from outside the queue. The path is looked up and,
            // if found, becomes a one-track queue at position 0. An unknown path still plays, but
            // the track getters then return null.
            if (currentCursor == null) {
                currentCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, CURSOR_COLS,
                        "_data=?", new String[]{path}, null);
                if (currentCursor != null && currentCursor.moveToFirst()) {
                    addToPlayList(new long[]{currentCursor.getLong(0)}, -1);
                    playPos = 0;
                } else if (currentCursor != null) {
                    currentCursor.close();
                    currentCursor = null;
                }
            }
            currentPath = path;
            // Callers check player.prepared after this call to learn whether the file opened.
            player.setDataSource(path);
            // While casting, the cast device is sent this file's stream URL once the file has
            // opened locally.
            if (castActive && player.prepared) {
                new CastMediaLoadTask(this, FileCleaner.getStreamUrl(this, path), getTrackName())
                        .execute((Object[]) null);
            }
        }
    }

    public void play() {
        synchronized (this) {
            // An unprepared player gets one attempt to open the current queue position. If nothing
            // can be opened, play does nothing.
            if (!player.prepared) {
                if (playListLen > 0 && playPos >= 0) {
                    openCurrent();
                }
                if (!player.prepared) {
                    return;
                }
            }
            // Focus is requested on every start, for music with long-term gain. focusListener
            // receives any later loss.
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            // An active session is the one that receives media buttons.
            mediaSession.setActive(true);
            // The play command is not sent back to the cast device while remoteStateChanging is
            // set.
            if (castActive && !remoteStateChanging && remoteMediaClient != null) {
                remoteMediaClient.play();
            }
            player.start();
            // Cancels message 5 and sends message 6 on the player handler. pause removes message 6
            // again.
            playerHandler.removeMessages(5);
            playerHandler.sendEmptyMessage(6);
            // While playing, the service must stay alive, so the idle timer is stopped.
            idleHandler.removeCallbacksAndMessages(null);
            // PLAYSTATE_CHANGED is sent only on a real change from not playing to playing.
            if (!playing) {
                playing = true;
                notifyChange(PLAYSTATE_CHANGED);
            }
            // Playback runs in the foreground with the notification.
            updateNotification(true);
        }
    }

    public void pause() {
        synchronized (this) {
            playerHandler.removeMessages(6);
            // When not playing, pause does nothing beyond dropping message 6.
            if (playing) {
                // wasPlaying is true only while player.pause() runs, and only when
                // remoteStateChanging is not set.
                wasPlaying = !remoteStateChanging;
                player.pause();
                wasPlaying = false;
                playing = false;
                idleHandler.removeCallbacksAndMessages(null);
                // A pause restarts the one-minute idle timer.
                idleHandler.sendEmptyMessageDelayed(0, IDLE_DELAY);
                notifyChange(PLAYSTATE_CHANGED);
                // Saves position and modes, but not the id list.
                saveQueue(false);
                // Leaves the foreground but keeps the notification, which is then rebuilt as not
                // ongoing.
                stopForeground(false);
                updateNotification(false);
            }
        }
    }

    /** Stops the player; remove also leaves the foreground and the playing state, notify tells the clients. */
    public void stopPlayback(boolean remove, boolean notify) {
        synchronized (this) {
            if (player.prepared) {
                player.stop();
            }
            // Clears the path and the row, so the track getters return null until the next open.
            currentPath = null;
            if (currentCursor != null) {
                currentCursor.close();
                currentCursor = null;
            }
            // remove also ends playing and foreground and drops the notification. openCurrent
            // passes false for both, so a track switch keeps them.
            if (remove) {
                playing = false;
                idleHandler.removeCallbacksAndMessages(null);
                idleHandler.sendEmptyMessageDelayed(0, IDLE_DELAY);
                stopForeground(true);
            }
            if (notify) {
                notifyChange(PLAYSTATE_CHANGED);
            }
        }
    }

    /** Next queue position: -1 at the end of the queue when nothing repeats (auto-advance only). */
    public int nextPosition(boolean force) {
        if (playListLen <= 0) {
            return -1;
        }
        // Shuffle picks uniformly among positions that are neither current nor in history.
        if (shuffleMode == 1) {
            ArrayList<Integer> free = new ArrayList<>();
            for (int i = 0; i < playListLen; i++) {
                if (i != playPos && !history.contains(i)) {
                    free.add(i);
                }
            }
            // When every position has been played and repeat is off with no forced skip, the end
            // is reached. Otherwise history restarts with every position but the current one, or
            // the only one in a one-track queue. Example: 3 tracks, playPos 0, history [1, 2]:
            // with repeat on, the pick is 1 or 2.
            if (free.isEmpty()) {
                if (repeatMode == 0 && !force) {
                    return -1;
                }
                history.clear();
                for (int i = 0; i < playListLen; i++) {
                    if (i != playPos || playListLen == 1) {
                        free.add(i);
                    }
                }
            }
            // The current position joins history whenever a pick is returned, so prev can walk
            // back. openCurrent's retries add to it as well.
            history.add(playPos);
            return free.get(random.nextInt(free.size()));
        }
        // In linear order, repeat or force wraps from the last track to 0. Otherwise the result is
        // -1.
        if (playPos >= playListLen - 1) {
            return repeatMode == 0 && !force ? -1 : 0;
        }
        return playPos + 1;
    }

    /** Goes to the next track: force for a user skip (wraps around), play starts it. */
    public void gotoNext(boolean force, boolean play) {
        synchronized (this) {
            if (playListLen <= 0) {
                return;
            }
            // Only automatic advances count toward the sleep-after-songs limit; user skips do not.
            if (!force) {
                songsPlayedCount++;
            }
            int pos = nextPosition(force);
            // At the end of the queue the track stays open but no longer counts as playing, and
            // the notification stays, out of the foreground.
            if (pos < 0) {
                if (playing) {
                    playing = false;
                    notifyChange(PLAYSTATE_CHANGED);
                }
                stopForeground(false);
                updateNotification(false);
                return;
            }
            playPos = pos;
            // Auto-shuffle trims and refills the queue before the track opens, and trimming can
            // move playPos back.
            if (shuffleMode == 2) {
                updateShuffle();
            }
            openCurrent();
            if (play) {
                play();
            }
            notifyChange(META_CHANGED);
        }
    }

    /** Goes to the previous track (in shuffle: the one played before); play starts it. */
    public void prev(boolean play) {
        synchronized (this) {
            if (playListLen <= 0) {
                return;
            }
            // In shuffle, the last history entry is the track played before. With no history, or
            // in other modes, it steps back one track, wrapping from the first to the last.
            if (shuffleMode == 1 && !history.isEmpty()) {
                playPos = history.remove(history.size() - 1);
            } else if (playPos > 0) {
                playPos--;
            } else {
                playPos = playListLen - 1;
            }
            openCurrent();
            if (play) {
                play();
            }
            notifyChange(META_CHANGED);
        }
    }

    public long seek(long pos) {
        synchronized (this) {
            // Returns -1 when nothing is loaded. Otherwise it returns the position actually used.
            if (!player.prepared) {
                return -1;
            }
            long duration = player.getDuration();
            // The position is clamped to the track: 250000 on a 200000 ms track seeks to 200000,
            // and -5 seeks to 0.
            pos = Math.max(0, Math.min(pos, duration));
            player.seek(pos);
            // The cast device follows the seek unless syncCastPosition is off, as it is while
            // setRemoteMode copies the remote position in.
            if (castActive && syncCastPosition && remoteMediaClient != null) {
                remoteMediaClient.seek(pos);
            }
            updatePlaybackState();
            return pos;
        }
    }

    public void setShuffleMode(int mode) {
        synchronized (this) {
            // Setting the current mode again is ignored unless the queue is empty.
            if (shuffleMode == mode && playListLen > 0) {
                return;
            }
            shuffleMode = mode;
            // History belongs to the old mode.
            history.clear();
            // Auto-shuffle fills the queue at once and, if no track was current, starts playing
            // from the first one.
            if (mode == 2) {
                updateShuffle();
                if (playPos < 0 && playListLen > 0) {
                    playPos = 0;
                    openCurrent();
                    play();
                    notifyChange(META_CHANGED);
                }
            }
            saveQueue(false);
        }
    }

    public void setRepeatMode(int mode) {
        synchronized (this) {
            // Any value is stored. nextPosition only tells 0 apart from the rest.
            repeatMode = mode;
            saveQueue(false);
        }
    }

    public void closeFromNotification() {
        pause();
        // Cleared so onUnbind does not keep the service alive for a focus-loss pause.
        pausedByFocusLoss = false;
        // Leaves the foreground, dropping its notification, then cancels the notification by id in
        // case it was only posted.
        stopForeground(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        // With no client bound, the queue is saved and the service stops. A bound client keeps it
        // running.
        if (!hasClients) {
            saveQueue(true);
            stopSelf(lastStartId);
        }
    }

    /** Reads the sleep timer the timer dialog writes: a number of tracks, or minutes (message 7). */
    public void applySleepTimer() {
        boolean on = preferences.getBoolean("timeout_enabled", false);
        int value = preferences.getInt("time_oute", 0);
        boolean byTracks = preferences.getBoolean("timeout_based_track", false);
        // Any earlier minute timer is cancelled before the settings are read again.
        playerHandler.removeMessages(7);
        // Track mode stores the track count and restarts songsPlayedCount at 1. A zero value turns
        // both modes off.
        sleepAfterSongsEnabled = on && byTracks && value > 0;
        sleepAfterSongsCount = sleepAfterSongsEnabled ? value : 0;
        songsPlayedCount = 1;
        // Minute mode posts message 7 after value minutes: 30 gives 1,800,000 ms. The long factor
        // keeps large values from overflowing int.
        if (on && !byTracks && value > 0) {
            playerHandler.sendEmptyMessageDelayed(7, value * 60000L);
        }
    }

    // ---- current track ----

    public long getAudioId() {
        synchronized (this) {
            // Returns -1 unless a queue position is valid and the player is prepared, so only a
            // track that actually opened is reported.
            return playPos >= 0 && playPos < playListLen && player.prepared ? playList[playPos] : -1;
        }
    }

    public long getAlbumId() {
        return columnLong("album_id");
    }

    public long getArtistId() {
        return columnLong("artist_id");
    }

    public String getArtistName() {
        return column("artist");
    }

    /** The title of the current track. */
    public String getTrackName() {
        return column("title");
    }

    /** The album of the current track. */
    public String getAlbumName() {
        return column("album");
    }

    /**
     * Reads one column of the open track's row, which openCurrent or openPath left on its first
     * row. Returns null when there is no cursor.
     */
    private String column(String column) {
        synchronized (this) {
            return currentCursor == null ? null : currentCursor.getString(currentCursor.getColumnIndexOrThrow(column));
        }
    }

    /**
     * Same as column for numeric fields, returning -1 when there is no cursor.
     */
    private long columnLong(String column) {
        synchronized (this) {
            return currentCursor == null ? -1 : currentCursor.getLong(currentCursor.getColumnIndexOrThrow(column));
        }
    }

    public long getTrackDuration() {
        // -1 until a track is prepared. seek and reloadQueue rely on this value.
        return player.prepared ? player.getDuration() : -1;
    }

    /** The playing position in ms. */
    public long getPosition() {
        // -1 when unprepared, which updatePlaybackState raises to 0.
        return player.prepared ? player.getPosition() : -1;
    }

    public int getQueuePosition() {
        synchronized (this) {
            return playPos;
        }
    }

    // ---- audio effects ----

    public void initEqualizer() {
        synchronized (this) {
            if (effects == null) {
                // The effects attach to the MediaPlayer's audio session, so player.player must be
                // a MediaPlayer. They are made once and reused until releaseEffects.
                effects = new EqualizerState(((MediaPlayer) player.player).getAudioSessionId(), preferences);
                // new effects hold none of the saved settings yet, so the equalizer switch applies them
                effectsApplied = false;
            }
        }
    }

    public void setEffectsEnabled(boolean enabled) {
        synchronized (this) {
            if (effects != null) {
                // Does nothing before initEqualizer has created the effects.
                effects.setEnableAllEffects(enabled);
            }
        }
    }

    /** Switches the effects off and releases them. */
    public void releaseEffects() {
        synchronized (this) {
            if (effects != null) {
                effects.releaseAudioFXResources();
                // Nulling the field lets initEqualizer build fresh effects next time.
                effects = null;
            }
        }
    }

    public void usePreset(int preset) {
        synchronized (this) {
            if (effects != null) {
                effects.usePreset(preset);
            }
        }
    }

    // ---- state to the clients ----

    /** Broadcasts the change and posts it on EventBus; also saves the queue and refreshes session and widgets. */
    public void notifyChange(String what) {
        // The extras carry the id, names and play flag. The id and names are -1 or null when
        // nothing is open.
        Intent i = new Intent(what).setPackage(getPackageName());
        i.putExtra("id", getAudioId());
        i.putExtra("artist", getArtistName());
        i.putExtra("album", getAlbumName());
        i.putExtra("track", getTrackName());
        i.putExtra("playing", playing);
        sendBroadcast(i);
        // EventBus subscribers get only the action string.
        EventBus.getDefault().post(what);
        // Every change saves state, but only queue changes rewrite the id list.
        saveQueue(QUEUE_CHANGED.equals(what));
        // Metadata is rebuilt only when the track changes. The playback state and all four widgets
        // are refreshed on every change.
        if (META_CHANGED.equals(what)) {
            updateMetadata();
        }
        updatePlaybackState();
        appWidget.performUpdate(this, null);
        prevImageWidget.updateWidgets(this, null);
        leftImageWidget.updateWidgets(this, null);
        shuffleImageWidget.updateWidgets(this, null);
    }

    public void updateMetadata() {
        // With no open row, the session's metadata is cleared.
        if (currentCursor == null) {
            mediaSession.setMetadata(null);
            return;
        }
        // The duration is -1 if the track is not prepared.
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(getAudioId()))
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, getTrackName())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getArtistName())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, getAlbumName())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getTrackDuration())
                .build());
    }

    public void updatePlaybackState() {
        // The same actions are offered in every state.
        PlaybackStateCompat.Builder b = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM
                        | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH)
                .setState(playing ? PlaybackStateCompat.STATE_PLAYING
                                : player.prepared ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_STOPPED,
                        Math.max(0, getPosition()), playing ? playbackSpeed : 0f)
                .addCustomAction(FAVORITE_ACTION, getString(R.string.favorite), android.R.drawable.btn_star)
                .addCustomAction(NOTIFICATION_CLOSE, getString(R.string.notif_close),
                        android.R.drawable.ic_menu_close_clear_cancel);
        if (queueIndex >= 0) {
            b.setActiveQueueItemId(queueIndex);
        }
        mediaSession.setPlaybackState(b.build());
    }

    /** Plays the current track, or starts the session queue when nothing is loaded; then the session's state. */
    public void updateState() {
        // With a queue loaded, play() resumes it. Otherwise the session queue is started through a
        // new MediaSessionCallback.
        if (playListLen > 0) {
            play();
        } else if (queue != null && !queue.isEmpty()) {
            new MediaSessionCallback(this).playQueue(true);
        }
        updatePlaybackState();
    }

    public NotificationCompat.Action buildAction(int icon, String title, String action) {
        // The intent names this service explicitly, so taps arrive in onStartCommand.
        Intent intent = new Intent(action).setClass(this, MediaPlaybackService.class);
        return new NotificationCompat.Action(icon, title, PendingIntents.getServicePendingIntent(this, intent));
    }

    /** Rebuilds the notification with the current track and its album art. */
    public void updateNotification(boolean foreground) {
        // Nothing is shown without an open track.
        if (currentCursor == null) {
            return;
        }
        NotificationUpdateCallback callback = new NotificationUpdateCallback(this, foreground);
        // The artwork is fetched in this call, before NotificationUpdateCallback gets either the
        // bitmap or the failure.
        Bitmap art = MediaStoreUtils.getArtwork(this, getAudioId(), getAlbumId(), false);
        if (art != null) {
            callback.onLoaded(art);
        } else {
            callback.onLoadFailed();
        }
    }

    public static void updateNotification(MediaPlaybackService svc, NotificationCompat.Action playPause, Bitmap art,
                                          boolean foreground) {
        // Tapping the notification opens MainActivity in a new task.
        Intent open = new Intent(svc, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses the channel created in onCreate and is ongoing only while playing. The actions are
        // previous, play/pause, next and close, and the compact view shows the first three.
        Notification n = new NotificationCompat.Builder(svc, "my_service")
                .setSmallIcon(R.drawable.def_img_notification)
                .setContentTitle(svc.getTrackName())
                .setContentText(svc.getArtistName())
                .setSubText(svc.getAlbumName())
                .setLargeIcon(art)
                .setShowWhen(false)
                .setOngoing(svc.playing)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntent.getActivity(svc, 0, open,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(svc.buildAction(android.R.drawable.ic_media_previous, svc.getString(R.string.notif_prev),
                        PREVIOUS_ACTION))
                .addAction(playPause)
                .addAction(svc.buildAction(android.R.drawable.ic_media_next, svc.getString(R.string.notif_next),
                        NEXT_ACTION))
                .addAction(svc.buildAction(android.R.drawable.ic_menu_close_clear_cancel,
                        svc.getString(R.string.notif_close), NOTIFICATION_CLOSE))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(svc.mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2))
                .build();
        // Only a foreground request calls startForeground. Otherwise the notification is posted
        // under the same id, replacing the current one.
        if (foreground) {
            svc.startForeground(NOTIFICATION_ID, n);
        } else {
            ((NotificationManager) svc.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, n);
        }
    }

    // ---- cast ----

    public void attachCastSession(CastSession session) {
        // castAvailable reflects only whether a SessionManager has been set.
        castAvailable = sessionManager != null;
        // Only a session that is already connected is taken over here.
        if (session != null && session.isConnected()) {
            onCastSessionConnected(session);
        }
    }

    public void onCastSessionConnected(CastSession session) {
        synchronized (this) {
            castSession = session;
            castSessionActive = true;
            remoteMediaClient = session.getRemoteMediaClient();
            // Without a remote media client, the session is recorded but casting does not start.
            if (remoteMediaClient == null) {
                return;
            }
            remoteMediaClient.registerCallback(new CastStatusCallback(this));
            // The local play state and whether the session was resumed are kept for later use.
            playingBeforeCast = playing;
            resumeCast = sessionResumed;
            // Mutes the local player before the remote load starts.
            setRemoteMode(true);
            // Only an open track is sent. Its stream URL comes from FileCleaner, and the art
            // handler is FileCleaner's server.
            if (currentPath != null) {
                String url = FileCleaner.getStreamUrl(this, currentPath);
                albumArtHandler = FileCleaner.server;
                new CastMediaLoadTask(this, url, getTrackName()).execute((Object[]) null);
            }
        }
    }

    /** Remote mode: the cast device plays and the local player follows it silently. */
    public void setRemoteMode(boolean remote) {
        synchronized (this) {
            castActive = remote;
            castSyncEnabled = remote;
            // While remote, the local player keeps running at volume 0, so its position stays
            // usable.
            player.setVolume(remote ? 0f : 1f);
            // Leaving remote mode copies the cast position into the local player. syncCastPosition
            // is off during that seek so the remote is not seeked to its own position.
            if (!remote) {
                if (remoteMediaClient != null && castMediaLoaded) {
                    long pos = remoteMediaClient.getApproximateStreamPosition();
                    syncCastPosition = false;
                    seek(pos);
                    syncCastPosition = true;
                }
                // All cast state is cleared and local playback pauses rather than carrying on
                // aloud.
                castSessionActive = false;
                castMediaLoaded = false;
                castSession = null;
                remoteMediaClient = null;
                if (playing) {
                    pause();
                }
            }
        }
    }

    // ---- media browser ----

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root; the package and uid are not checked.
        return new BrowserRoot(ROOT_ID, null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Before the library has loaded, the result is detached and answered by QueueLoader after
        // a background load.
        if (library.state == InitState.NON_INITIALIZED) {
            result.detach();
            new MediaBackgroundTask(library, new QueueLoader(this, parentId, result)).execute((Object[]) null);
            return;
        }
        if (library.state == InitState.INITIALIZING) {
            // another load runs: answer when it ends
            result.detach();
            QueueLoader loader = new QueueLoader(this, parentId, result);
            // Polls every 50 ms on the player handler until the running load ends, then answers.
            // The argument tells QueueLoader whether the load succeeded.
            playerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (library.state == InitState.INITIALIZING) {
                        playerHandler.postDelayed(this, 50);
                    } else {
                        loader.loadQueue(library.state == InitState.INITIALIZED);
                    }
                }
            }, 50);
            return;
        }
        ArrayList<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // The root lists five browsable categories.
        if (ROOT_ID.equals(parentId)) {
            items.add(browsable("__BY_SONG__", getString(R.string.songs)));
            items.add(browsable("__BY_ALBUM__", getString(R.string.album)));
            items.add(browsable("__BY_GENRE__", getString(R.string.genres)));
            items.add(browsable("__BY_PLAYLIST__", getString(R.string.playlist)));
            items.add(browsable("__BY_FOLDER__", getString(R.string.directory)));
        } else if ("__BY_SONG__".equals(parentId)) {
            // The all-songs list puts the name all into each item's media id.
            addTracks(items, library.getTracks(), "__BY_SONG__", "all");
        } else if ("__BY_ALBUM__".equals(parentId)) {
            // Category lists show one browsable entry per album, genre, playlist or folder name.
            addCategories(items, parentId, library.albumIndex.keySet());
        } else if ("__BY_GENRE__".equals(parentId)) {
            addCategories(items, parentId, library.genreIndex.keySet());
        } else if ("__BY_PLAYLIST__".equals(parentId)) {
            addCategories(items, parentId, library.playlists.keySet());
        } else if ("__BY_FOLDER__".equals(parentId)) {
            addCategories(items, parentId, library.folders);
        } else {
            // A category entry's id splits into the category and the name. Other ids yield an
            // empty list. Any category not named below is treated as a folder and matched by
            // source prefix.
            String[] ids = MediaIdUtils.splitFields(parentId);
            if (ids.length == 2) {
                Iterable<MediaMetadataCompat> tracks;
                switch (ids[0]) {
                    case "__BY_ALBUM__":
                        tracks = library.getTracksByAlbum(ids[1]);
                        break;
                    case "__BY_GENRE__":
                        tracks = library.getTracksByGenre(ids[1]);
                        break;
                    case "__BY_PLAYLIST__":
                        tracks = library.getPlaylistTracks(ids[1]);
                        break;
                    default:
                        tracks = library.getTracksBySourcePrefix(ids[1]);
                        break;
                }
                addTracks(items, tracks, ids[0], ids[1]);
            }
        }
        result.sendResult(items);
    }

    private MediaBrowserCompat.MediaItem browsable(String mediaId, String title) {
        return new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder().setMediaId(mediaId)
                .setTitle(title).build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    private void addCategories(List<MediaBrowserCompat.MediaItem> items, String category, Collection<String> names) {
        for (String name : names) {
            // The id encodes category and name with no track id, so onLoadChildren later splits it
            // into two fields.
            items.add(browsable(MediaIdUtils.encodeKeyParts(null, category, name), name));
        }
    }

    private void addTracks(List<MediaBrowserCompat.MediaItem> items, Iterable<MediaMetadataCompat> tracks,
                           String category, String name) {
        for (MediaMetadataCompat track : tracks) {
            MediaDescriptionCompat d = track.getDescription();
            // Each playable item's id joins the track's id with the category and name it was
            // listed under. The artist becomes the subtitle.
            items.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId(MediaIdUtils.encodeKeyParts(d.getMediaId(), category, name))
                    .setTitle(d.getTitle()).setSubtitle(track.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                    .setIconUri(d.getIconUri()).build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
    }

    @Override
    public void onSearch(String query, Bundle extras, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Detached so that QueryMediaTask can send the result after the search finishes.
        result.detach();
        new QueryMediaTask(this, query, extras, result).execute((Object[]) null);
    }
}
