/*
 * Runs a floating video player as a foreground service. On a start action it takes over the
 * app-wide playlist, opens the chosen file in an overlay window added through WindowManager, and
 * shows a notification whose tap sends the stop action back to this service. onCreate wires up the
 * control buttons, drag, audio focus and a noisy-audio receiver, and onDestroy tears them down.
 * The listener objects built there each receive this service and a numeric code. Pause and resume
 * share playerState and the main-thread handler, and both post a delayed message after each
 * change.
 */
package mp3.music.download.player.music.search.vid;

import app.video.listener.AudioFocusHandler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;


import app.playback.binder.MessageHandler;
import app.playback.binder.NotificationHelper;
import app.playback.binder.NoisyAudioReceiver;

import app.player.MediaPlayerHost;

import java.io.File;
import java.util.ArrayList;

import app.dispatch.ActionDispatcher;

import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.vid.widget.sdVideoView_flot;

import app.video.helper.PlayerControlListener;
import app.video.helper.TouchDragListener;

import app.callback.DispatchListener;

import app.result.LaunchResultHandler;

public class videoflt extends Service {

    public static final  int  DEFAULT_MODE  =0;
    public final String logTag    = "videofloat";
    public       View     overlayView;
    public       sdVideoView_flot  videoView;
    public       WindowManager windowManager;
    public  final   AudioFocusHandler  audioFocusListener;
    public       NotificationManager notificationManager;
    public       boolean  isControlsVisible  = false;
    public       ImageView         btnPlay, btnClose, btnExpand, btnPrevious, btnNext, btnRewind, btnSize, btnForward;
    /**
     * -1 in nextIndex or previousIndex means there is no neighbour; updateAdjacentIndices
     * recomputes both from currentIndex before they are read.
     */
    public       int nextIndex, previousIndex, currentIndex;
    /**
     * lastSeekTime holds the elapsedRealtime of the last accepted seek and drives the 200 ms
     * debounce in seekBy.
     */
    public       long               savedPosition, lastSeekTime;
    public       ArrayList          playlist;
    public       float lastSeekPosition;
    /**
     * Bound to the main looper, so its messages are handled on the UI thread; sendDelayedMessage
     * posts through it.
     */
    public final MessageHandler handler           = new MessageHandler(this, Looper.getMainLooper(), 6);
    /**
     * Playback state read by pause and resume: -1, 0 and 1 block both, resume sets 3 and pause
     * sets 4.
     */
    public       int                playerState      = 0;
    public       boolean            firstRun         = true;
    public       AudioManager audioManager;
    public boolean hasAudioFocus = false;
    public int                pendingCount     = 0 ;
    /** Window size: 0 small, 1 medium, 2 large (PlayerControlListener 6). */
    public int sizeMode = 0;
    public final   IntentFilter noisyIntentFilter  = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    public final NoisyAudioReceiver noisyReceiver=new NoisyAudioReceiver(this,2);


    public  videoflt(){
        this.audioFocusListener = new AudioFocusHandler( 1, this);
    }



    /**
     * Adds i to the current position and seeks there; e.g. at 30000 with i 10000 it seeks to
     * 40000, and a negative i moves back.
     */
    public static void seekBy(videoflt v_flotservice, long i) {
        if (v_flotservice.videoView.player != null) {
            long currentTime = SystemClock.elapsedRealtime(); // Get current time in milliseconds
            // Skip the seek if it was triggered less than 200ms ago.
            if (currentTime - v_flotservice.lastSeekTime > 200) {
                v_flotservice.lastSeekTime = currentTime;

                long newPosition = v_flotservice.videoView.player.getPosition() + i;
                long duration = v_flotservice.videoView.player.getDuration();

                MediaPlayerHost mediaPlayer = v_flotservice.videoView.player;
                // A seek is skipped when the duration is not yet known (0 or less) or the target
                // equals the last one sent, so repeated taps on the same spot issue one seek.
                if (mediaPlayer != null && duration > 0 && v_flotservice.lastSeekPosition != newPosition) {
                    mediaPlayer.seekTo(newPosition);
                    v_flotservice.lastSeekPosition = newPosition;
                }
            }
        }
    }

    /**
     * Shows or hides all eight control buttons together; onCreate calls it with false, so the
     * overlay starts with only the video visible.
     */
    public final void setControlsVisible(boolean z) {
        this.isControlsVisible = z;
        this.btnSize.setVisibility(isControlsVisible ? View.VISIBLE : View.GONE);
        this.btnExpand.setVisibility(isControlsVisible ? View.VISIBLE : View.GONE);
        this.btnClose.setVisibility(isControlsVisible ? View.VISIBLE : View.GONE);

        this.btnPrevious.setVisibility(isControlsVisible ? View.VISIBLE : View.GONE);
        this.btnNext.setVisibility(isControlsVisible ? View.VISIBLE : View.GONE);
        this.btnPlay.setVisibility(isControlsVisible ? View.VISIBLE : View.GONE);
        this.btnForward.setVisibility(isControlsVisible ? View.VISIBLE : View.GONE);
        this.btnRewind.setVisibility(isControlsVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * hasAudioFocus guards both branches, so repeated calls do nothing. It is set only when the
     * request is granted, so a denied request leaves it false and the next call tries again.
     * Returns early if the AudioManager has not been fetched yet.
     */
    public final void updateAudioFocus(boolean shouldRequestFocus) {
        if (this.audioManager == null) {
            return;
        }

        if (shouldRequestFocus) {
            if (!this.hasAudioFocus) {
                int result = this.audioManager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    this.hasAudioFocus = true;
                    this.audioManager.setParameters("bgm_state=true");
                }
            }
        } else {
            if (this.hasAudioFocus) {
                this.audioManager.abandonAudioFocus(this.audioFocusListener);
                this.hasAudioFocus = false;
                this.audioManager.setParameters("bgm_state=false");
            }
        }
    }

    /**
     * The content intent targets this service with ACTION_STOP, so tapping the notification
     * reaches onStartCommand's stop branch, which opens MainActivity and closes the overlay.
     */
    public final Notification buildNotification() {
        ComponentName componentName        = new ComponentName(this, videoflt.class);
        Intent stopForegroundAction  = new Intent("mp3.music.download.player.music.search.ACTION_STOP");
        stopForegroundAction.setComponent(componentName);

       PendingIntent piStopForeground = PendingIntent.getService(this, 0, stopForegroundAction,PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        // On Android O and later a channel is required; it is created and configured through
        // NotificationHelper only when getServiceChannel returns null, so an existing channel is
        // reused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           NotificationChannel selfNotificationChannel= NotificationHelper.getServiceChannel(this.notificationManager);
            if(selfNotificationChannel==null) {
                selfNotificationChannel = new NotificationChannel("my_service", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            NotificationHelper.disableLights(selfNotificationChannel);
            NotificationHelper.silenceChannel(selfNotificationChannel);
                NotificationHelper.disableVibration(selfNotificationChannel);
            NotificationHelper.setLockscreenPublic(selfNotificationChannel);
            this.notificationManager.createNotificationChannel(selfNotificationChannel);}
            builder = NotificationHelper.createVideoNotificationBuilder(this);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification build = builder.setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.touchstop)).setSmallIcon(R.drawable.def_img_notification).setContentIntent(piStopForeground).build();
        return build;
    }




    /**
     * Example: with 3 items and currentIndex 2, previousIndex becomes 1 and nextIndex -1; with
     * currentIndex 0, previousIndex stays -1 and nextIndex is 1. An empty list with currentIndex 0
     * gives -1 for both.
     */
    public final void updateAdjacentIndices() {
        this.nextIndex = -1;
        this.previousIndex = -1;
        int size=playlist.size();

        if (this.currentIndex > 0) {
            this.previousIndex = this.currentIndex - 1;
        }

        if (this.currentIndex + 1 < size) {
            this.nextIndex = this.currentIndex + 1;

        } else {
            nextIndex = -1;
        }
    }

    /**
     * At the last entry nothing happens. Any exception, such as a non-string entry in the list, is
     * only printed.
     */
    public final void playNext() {
        try {
            updateAdjacentIndices();
            if (this.nextIndex != -1) {
                this.currentIndex = this.nextIndex;
                String str = (String) this.playlist.get(this.currentIndex);
                    // The view's target state is set before playVideo so the value is in place
                    // when openVideo runs.
                    videoView.targetState=3;
                   playVideo(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses only when playerState is not -1, 0 or 1 and the view reports it is playing, then
     * records 4 and schedules message 2 after 200 ms. The check and the change run under the
     * service's lock, which resumePlayback shares.
     */
    public final void pausePlayback() {
        boolean isVideoStateValid = false;
        synchronized (this) {
            int i = this.playerState;
            if (this.videoView != null && i != -1 && i != 0) {
                isVideoStateValid = i != 1;
            }
            if (isVideoStateValid && this.videoView.isPlaying()) {
                this.videoView.pause();
                // 4: paused
                this.playerState = 4;
                sendDelayedMessage(2, 200);
            }
        }
    }

    /**
     * Audio focus is requested before the state check, so it is asked for even when the check
     * fails. For any state other than -1, 0 and 1 it starts the view, records 3 and schedules
     * message 2.
     */
    public final void resumePlayback() {
    boolean z = false;
    synchronized (this) {
        this.updateAudioFocus(true);
        int i = this.playerState;
        if (this.videoView != null && i != -1 && i != 0 && i != 1) {
            z = true;
        }
        if (z) {
            this.videoView.start();
            // 3: playing
            this.playerState = 3;
            this.sendDelayedMessage(2, 200);
        }
    }
}
    /**
     * Removing pending messages with the same code before sending merges bursts: three pauses
     * within 200 ms deliver one message, 200 ms after the last.
     */
    public final void sendDelayedMessage(int i, long j) {
        if (this.handler != null) {
            Message obtainMessage = this.handler.obtainMessage(i);
            this.handler.removeMessages(i);
            this.handler.sendMessageDelayed(obtainMessage, j);
        }
    }
    /**
     * Releases the previous video only if the view already had a path, then points the view at the
     * new file and opens it. Failures inside the inner block are printed and the overlay stays;
     * only an exception outside it closes the overlay. floatingVideoActive is set even when the
     * inner open threw.
     */
    public final void playVideo(String str) {
        try {
            if (this.videoView != null && this.videoView.videoPath != null) {
                this.videoView.release(true);
            }

            if (this.videoView != null) {
                try {
                    this.videoView.videoPath = (str);
                    this.videoView.videoUri = Uri.fromFile(new File(str));
                    this.videoView.openVideo();
                    videoView.requestLayout();
                    videoView.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            MyApplication.instance.floatingVideoActive=true;
        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
            stopOverlay();
        }
    }
    /** The list has played to its end (ActionDispatcher 14): the floating window closes. */
    public final void onPlaylistEnd() {
        stopOverlay();
    }

    /**
     * stopSelf ends the service, which leads to onDestroy; stopForeground(true) also removes the
     * notification posted by startForeground.
     */
    public final void stopOverlay() {
        this.stopSelf();
        this.stopForeground(true);
    }

    @Override public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override public final void onCreate() {
        super.onCreate();
        PreferenceManager.getDefaultSharedPreferences(this);
        this.overlayView=LayoutInflater.from(this).inflate(R.layout.lay_flot_vi_player, null);
        overlayView.setKeepScreenOn(true);
        int  flag;
            // From Android O, overlay windows must use TYPE_APPLICATION_OVERLAY; older releases
            // use TYPE_PHONE.
            if(Build.VERSION.SDK_INT  >  Build.VERSION_CODES.N_MR1)
                flag=WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            else
                flag=WindowManager.LayoutParams.TYPE_PHONE;

        // Sized to its content and not focusable, so key input keeps going to the app underneath
        // while the window floats.
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams( WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, flag, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity=51;
        layoutParams.x=0;
        layoutParams.y=100;
        this.audioManager=(AudioManager) this.getSystemService(AUDIO_SERVICE);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregisterReceiver throws for a receiver that was never registered.
        if(noisyReceiver!=null) {
            registerReceiver(noisyReceiver, noisyIntentFilter);
        }

        this.windowManager=(WindowManager) getSystemService("window");
        this.windowManager.addView(this.overlayView,layoutParams);
        this.notificationManager=(NotificationManager) getSystemService("notification");
        this.videoView=(sdVideoView_flot) this.overlayView.findViewById(R.id.video_view);
        this.videoView.actionListener= new ActionDispatcher(14,this);
        videoView.launchResultListener=  new LaunchResultHandler(8,this);
        videoView.dispatchListener= new DispatchListener(12,this);
        btnPlay = (ImageView) this.overlayView.findViewById(R.id.player_overlay_play);
        btnRewind=(ImageView) overlayView.findViewById(R.id.img_ff_bwd);
        btnForward=(ImageView)overlayView.findViewById(R.id.img_ff_fwd);
        btnPlay.setOnClickListener(new PlayerControlListener(this, 3));
        this.btnPrevious = this.overlayView.findViewById(R.id.playlist_previous);
        this.btnPrevious.setOnClickListener(new PlayerControlListener(this, 4));
        this.btnNext = this.overlayView.findViewById(R.id.playlist_next);
        this.btnNext.setOnClickListener(new PlayerControlListener(this, 5));
        this.btnSize = this.overlayView.findViewById(R.id.player_overlay_size);
        this.btnSize.setOnClickListener(new PlayerControlListener(this, 6));
        this.btnRewind = this.overlayView.findViewById(R.id.img_ff_bwd);
        this.btnRewind.setOnClickListener(new PlayerControlListener(this, 7));
        this.btnForward = this.overlayView.findViewById(R.id.img_ff_fwd);
        this.btnForward.setOnClickListener(new  PlayerControlListener(this,0));
        this.btnExpand = this.overlayView.findViewById(R.id.player_overlay_expnd);
        btnExpand.setOnClickListener(new PlayerControlListener(this,1));
        this.btnClose = this.overlayView.findViewById(R.id.player_overlay_close);
        btnClose.setOnClickListener(new PlayerControlListener(this, 2));
        setControlsVisible(false);
        // The drag listener receives the same LayoutParams object that was used to add the window.
        this.overlayView.findViewById(R.id.root_container).setOnTouchListener(new TouchDragListener(this,layoutParams));
        updateAudioFocus(true);

    }

    /**
     * Tears down in order: clear the app-wide flag, stop and release the player and reset its
     * states, remove handler message 1, remove the window, drop audio focus and unregister the
     * receiver. The inner try keeps a failing player release from skipping the window removal.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        try {

            MyApplication.instance.floatingVideoActive=false;

            try {
                if (this.videoView != null) {
                    if (this.videoView.player != null) {
                        this.videoView.player.mediaPlayer.stop();
                        this.videoView.player.release();
                        this.videoView.player = null;
                        this.videoView.currentState = 0;
                        this.videoView.targetState = 0;
                    }
                    this.videoView.release(true);

                    this.playerState = 0;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            if (this.handler != null) {
                this.handler.removeMessages(1);
            }
            if (this.windowManager != null && this.overlayView != null) {
                this.windowManager.removeView(overlayView);
            }

            updateAudioFocus(false);

            if(noisyReceiver!=null) {
                unregisterReceiver(noisyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null intent, as on a restart, does nothing. An action matching neither string leaves i at
     * -1 and no branch runs. A null action throws inside the try, and the catch then closes the
     * overlay.
     */
    @Override public final int onStartCommand(Intent intent,int flg, int id) {
        if (intent == null) {
            return START_NOT_STICKY;
        }

        try {
            String action = intent.getAction();
            // hash codes of the ACTION_STOP and ACTION_START action strings
            int hashCode = action.hashCode();
            int i = -1;
            // equals confirms each match because different strings can share a hash code.
            if (hashCode != -2066671364) { if (hashCode == 357683848 && action.equals("mp3.music.download.player.music.search.ACTION_START")) {
            i = 0;} } else if (action.equals("mp3.music.download.player.music.search.ACTION_STOP")) {
                  i = 1;}
            switch (i) {
                case 1:
                        Intent intent2 = new Intent(videoflt.this, MainActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent2);
                    stopOverlay();
                    break;

                case 0:

                    // Takes a shallow copy of the app-wide list, then clears and nulls the shared
                    // one so it is consumed once. The clone has its own backing array, so clearing
                    // the original leaves the copy intact. If the shared list was already null,
                    // this.playlist keeps its earlier value, or stays null and get throws into the
                    // catch.
                    ArrayList urlList = MyApplication.instance.playlist;
                    if (urlList != null) {
                        this.playlist = (ArrayList) urlList.clone();
                        MyApplication app = MyApplication.instance;
                        if (app.playlist != null) {
                            app.playlist.clear();
                            app.playlist = null;
                        }
                    }

                    // currentpos and key_vidtme both default to 0. The index must lie within the
                    // list, or get throws and the overlay closes.
                    this.currentIndex = intent.getIntExtra("currentpos", 0);
                    this.savedPosition = intent.getLongExtra("key_vidtme", 0L);
                    String str = (String) this.playlist.get(this.currentIndex);
                    playVideo(str);

                    // 9938 is the notification id that stopForeground(true) later removes.
                    startForeground(9938, buildNotification());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // a start that failed leaves no empty window behind
            stopOverlay();
        }
        return START_NOT_STICKY;
    }



}
