/*
 * Runs as a started service that takes text commands from the "msg" extra of each start intent and
 * acts on music playback. The commands query or set the position, play or pause, skip to the next
 * or previous track, change volume, open the main screen, and report metadata or play state.
 * Answers are built as "/cmd-..." strings and handed to a new BackgroundTask. On creation the
 * service starts and binds MediaPlaybackService and registers with EventBus, so metadata and
 * play-state events also trigger answers. onDestroy undoes both.
 */
package mp3.music.download.player.music.search;

import background.BackgroundTask;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import app.playback.service.PlaybackService;

import app.media.ServiceBinderConnection;

import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class vearser extends Service {
    /**
     * Every method that reads this checks for null first, so commands that need the player are
     * ignored while it is unset.
     */
    public PlaybackService player = null;
    /**
     * Checked before binding in onCreate and before unbinding in onDestroy; onDestroy clears it.
     */
    public boolean serviceBound = false;
    public final ServiceBinderConnection connection = new ServiceBinderConnection(this);
    /**
     * Only the latest task is referenced; runCommand flags an unfinished predecessor as cancelled
     * before replacing it.
     */
    public BackgroundTask currentTask;
    public AudioManager audioManager = null;
    /**
     * Holds 10 only until onCreate replaces it with an eighth of the music stream's maximum.
     */
    public int volumeStep = 10;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public final void runCommand(String str) {
        BackgroundTask backgroundTask = this.currentTask;
        // A previous task whose status is not 3 gets its cancelled flag set. After that, a new
        // task targeting this service is executed with the text as its only argument, so rapid
        // commands leave only the newest task without the flag.
        if (backgroundTask != null && backgroundTask.status != 3) {
            backgroundTask.cancelled = true;
        }
        BackgroundTask backgroundTask2 = new BackgroundTask();
        backgroundTask2.target = this;
        this.currentTask = backgroundTask2;
        this.currentTask.execute(new String[]{str});
    }

    public final void sendMetadata() {
        if (this.player != null) {
            try {
                // For example, title "Song" and album "Best" give "/cmd-metSong", a line
                // separator, then "Best". If the player throws, the error is logged and nothing is
                // sent.
                String albumName = this.player.getAlbumName();
                // Reply format: "/cmd-met" followed by the title, a line separator and the album.
                runCommand("/cmd-met" + this.player.getTrackName() + System.lineSeparator() + albumName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void sendPlayState() {
        if (this.player == null) {
            return;
        }
        // Nothing is sent while player is null or if isPlaying throws.
        try {
            if (this.player.isPlaying()) {
                runCommand("/cmd-plyng");
            } else {
                runCommand("/cmd-pausd");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The music stream's maximum sets the step: a maximum of 15 gives 15 / 8 = 1 per command,
        // and 25 gives 3.
        this.audioManager = (AudioManager) getSystemService("audio");
        // Integer division means a max below 8 gives a step of 0, so the
        // volume commands do nothing.
        this.volumeStep = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 8;
        if (!this.serviceBound) {
            Intent intent = new Intent(this, MediaPlaybackService.class);
            startService(intent);
            // Starting the service as well keeps it alive after this service unbinds.
            bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
        }
        // Registration lets onMessageEvent receive posted strings; onDestroy unregisters, so the
        // bus stops holding this service.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDestroy() {
        BackgroundTask backgroundTask = this.currentTask;
        // Uses the same cancellation as runCommand, so a pending answer task is flagged when the
        // service goes away.
        if (backgroundTask != null && backgroundTask.status != 3) {
            backgroundTask.cancelled = true;
        }
        if (this.serviceBound) {
            unbindService(this.connection);
            this.serviceBound = false;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        long position;
        if (intent != null) {
            // Commands arrive as text in the "msg" extra
            String stringExtra = intent.getStringExtra("msg");
            if (stringExtra.equals("/cmd-getpos")) {
                if (this.serviceBound && this.player != null) {
                    try {
                        position = this.player.getPosition();
                        // Works only while bound and with a player. The position is sent in
                        // thousandths of the track: 30000 of 120000 gives 30000 × 1000 / 120000 =
                        // 250, sent as "/cmd-pos250".
                        runCommand("/cmd-pos" + ((int) ((position * 1000) / this.player.getTrackDuration())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (stringExtra.contains("/cmd-phpos")) {
                try {
                    if (this.player != null) {
                        // The text left after removing the prefix must parse as an int in
                        // thousandths. With a 200000 duration, "/cmd-phpos500" seeks to 200000 ×
                        // 500 / 1000 = 100000. A non-number throws, the error is logged, and no
                        // seek happens.
                        long duration = (this.player.getTrackDuration() * Integer.parseInt(stringExtra.replace("/cmd-phpos", ""))) / 1000;
                        this.player.seek(duration);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (stringExtra.equals("/cmd-plypause")) {
                // Playback controls are sent to MediaPlaybackService as start intents carrying its
                // action strings, so they do not depend on player or serviceBound.
                Intent togglePause = new Intent(this, MediaPlaybackService.class);
                togglePause.setAction("com.android.music.musicservicecommand.togglepause");
                startService(togglePause);
            } else if (stringExtra.equals("/cmd-nxt")) {
                Intent next = new Intent(this, MediaPlaybackService.class);
                next.setAction("com.android.music.musicservicecommand.next");
                startService(next);
            } else if (stringExtra.equals("/cmd-prev")) {
                Intent previous = new Intent(this, MediaPlaybackService.class);
                previous.setAction("com.android.music.musicservicecommand.previous");
                startService(previous);
            } else if (stringExtra.equals("/cmd-opn")) {
                Intent open = new Intent(this, MainActivity.class);
                // NEW_TASK is required to start an activity from a service context.
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(open);
            } else if (stringExtra.equals("/cmd-vol_up")) {
                if (this.audioManager != null) {
                    // The step is added to the current level, so a step of 0 changes nothing. Flag
                    // 0 sets the volume without showing the system volume UI.
                    int streamVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + this.volumeStep;
                    this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
                }
            } else if (stringExtra.equals("/cmd-vol_down")) {
                if (this.audioManager != null) {
                    int streamVolume2 = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - this.volumeStep;
                    this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume2, 0);
                }
            } else if (stringExtra.equals("/cmd-getmeta")) {
                sendMetadata();
            } else if (stringExtra.equals("/cmd-getstate")) {
                sendPlayState();
            }
        }
        // The service is not recreated with a null intent after being killed.
        return Service.START_NOT_STICKY;
    }

    @Subscribe
    public void onMessageEvent(String str) {
        // Other strings posted on the bus, such as the settings screen's "thmclr", are ignored
        // here.
        if (str != null) {
            if (str.equals("com.android.music.metachanged_aby")) {
                sendMetadata();
            } else if (str.equals("com.android.music.playstatechanged_aby")) {
                sendPlayState();
            }
        }
    }
}
