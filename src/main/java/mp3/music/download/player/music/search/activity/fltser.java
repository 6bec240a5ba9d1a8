package mp3.music.download.player.music.search.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.playback.binder.AudioFocusListener;
import app.playback.binder.FloatPlayerClickListener;
import app.playback.binder.FloatTouchListener;
import app.playback.binder.MessageHandler;
import app.playback.binder.NoisyAudioReceiver;
import app.playback.binder.NotificationHelper;
import app.playback.binder.PreparedPlayer;
import artwork.AlbumArtLoader;
import mp3.music.download.player.music.search.R;

/**
 * Floating audio player: a small window over other apps (started by Audio_prev_flt with the file's
 * uri as data and extra "album_id") that plays the file; its cover drags it, a tap shows or hides
 * the controls (pref "popupexpnd"), dropping it on the trash target at the bottom closes it.
 */
public class fltser extends Service implements SeekBar.OnSeekBarChangeListener {

    public MediaPlayer mediaPlayer;
    public AudioManager audioManager;
    public boolean resumeAfterFocus;
    public int duration;
    public long albumId = -1;
    public SharedPreferences prefs;
    public WindowManager windowManager;
    public View popupRoot;
    public View trashView;
    public SeekBar seekBar;
    public TextView durationText;
    public TextView titleText;
    public ImageView playButton;
    public ImageView albumArt;
    public final AudioFocusListener focusListener = new AudioFocusListener(this, 2);
    public final NoisyAudioReceiver noisyReceiver = new NoisyAudioReceiver(this, 1);
    public Handler progressHandler;

    /** Takes the audio focus and (re)starts the player. */
    public static void startPlayback(fltser f) {
        if (f.mediaPlayer == null) {
            return;
        }
        f.audioManager.requestAudioFocus(f.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        f.mediaPlayer.start();
        if (f.progressHandler != null) {
            // Removing the pending message first keeps a single progress loop running, even when
            // playback is restarted.
            f.progressHandler.removeMessages(1);
            f.progressHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        progressHandler = new MessageHandler(this, Looper.getMainLooper(), 4);
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        // SDK above N_MR1 means Android O or later, where overlays must use
        // TYPE_APPLICATION_OVERLAY; older versions take TYPE_PHONE.
        int type = Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath while the popup floats over
        // it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.y = 100;
        popupRoot = LayoutInflater.from(this).inflate(R.layout.lay_flot_audio, null);
        View controls = popupRoot.findViewById(R.id.collapse_view);
        // Controls start expanded unless the pref was set to false.
        controls.setVisibility(prefs.getBoolean("popupexpnd", true) ? View.VISIBLE : View.GONE);
        titleText = popupRoot.findViewById(R.id.txt_title);
        durationText = popupRoot.findViewById(R.id.txt_duration);
        seekBar = popupRoot.findViewById(R.id.seekbar);
        seekBar.setVisibility(View.INVISIBLE);
        playButton = popupRoot.findViewById(R.id.btn_play);
        albumArt = popupRoot.findViewById(R.id.img_albumart);
        playButton.setOnClickListener(new FloatPlayerClickListener(this, 0));
        popupRoot.findViewById(R.id.btn_close).setOnClickListener(new FloatPlayerClickListener(this, 1));
        popupRoot.findViewById(R.id.btn_open).setOnClickListener(new FloatPlayerClickListener(this, 2));
        // Gets the window params so a drag can move the popup, and the controls view so a tap can
        // toggle it.
        albumArt.setOnTouchListener(new FloatTouchListener(this, params, controls));
        windowManager.addView(popupRoot, params);

        // FLAG_NOT_TOUCHABLE lets touches fall through the trash target to whatever is below it.
        WindowManager.LayoutParams trashParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        trashParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        trashParams.y = 40;
        trashView = LayoutInflater.from(this).inflate(R.layout.lay_flot_trash, null);
        trashView.setVisibility(View.INVISIBLE);
        windowManager.addView(trashView, trashParams);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without a uri has nothing to play. START_NOT_STICKY means the service is not
        // restarted with a null intent.
        if (intent == null || intent.getData() == null) {
            return START_NOT_STICKY;
        }
        Uri uri = intent.getData();
        // Stays -1 when the extra is missing.
        albumId = intent.getLongExtra("album_id", -1);
        titleText.setText(uri.getLastPathSegment());
        AlbumArtLoader.getInstance().load(prefs, albumId, "content://media/external/audio/albumart/" + albumId, albumArt);
        // A new start replaces the current file, so the old player and its progress messages are
        // released first.
        releasePlayer();
        try {
            PreparedPlayer player = new PreparedPlayer();
            player.player = this;
            player.setOnPreparedListener(player);
            player.setOnCompletionListener(mp -> refreshUi());
            player.setDataSource(this, uri);
            // Assigned before prepareAsync, so releasePlayer can free the player even while it is
            // still preparing.
            mediaPlayer = player;
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            close();
            return START_NOT_STICKY;
        }
        // Fixed id 9939, so each new file updates the same notification. The title set above
        // becomes its text.
        startForeground(9939, buildNotification());
        return START_NOT_STICKY;
    }

    /** Tapping the notification opens the app (like the window's open button). */
    public Notification buildNotification() {
        Intent open = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creates the channel only when it does not exist yet.
            if (NotificationHelper.getServiceChannel(manager) == null) {
                NotificationChannel channel = new NotificationChannel("my_service", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                NotificationHelper.silenceChannel(channel);
                NotificationHelper.disableVibration(channel);
                manager.createNotificationChannel(channel);
            }
            builder = NotificationHelper.createPlayerNotificationBuilder(this);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setContentTitle(getString(R.string.app_name)).setContentText(titleText.getText())
                .setSmallIcon(R.drawable.def_img_notification).setContentIntent(pending).build();
    }

    public void refreshUi() {
        boolean playing = mediaPlayer != null && mediaPlayer.isPlaying();
        playButton.setImageResource(playing ? R.drawable.noti_pause : R.drawable.noti_play);
    }

    /** Shows the position; the next update follows in the time to the next full second. */
    public long computeDelay() {
        // Without a playing player, nothing is drawn and the next check comes in 500 ms.
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            return 500;
        }
        int position = mediaPlayer.getCurrentPosition();
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        // Aligns updates to whole seconds. At position 2350 ms the delay is 650 ms; at exactly
        // 3000 ms it is 1000 ms.
        return 1000 - position % 1000;
    }

    public void close() {
        stopSelf();
    }

    private void releasePlayer() {
        if (progressHandler != null) {
            // Stops the progress messages before the player goes away.
            progressHandler.removeMessages(1);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags seek. The setProgress calls in computeDelay also fire this callback and
        // must not seek.
        if (fromUser && mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        // Nulled so that startPlayback and releasePlayer no longer post to or clear it after
        // destroy.
        progressHandler = null;
        audioManager.abandonAudioFocus(focusListener);
        // Failures here are only logged, so super.onDestroy still runs.
        try {
            unregisterReceiver(noisyReceiver);
            windowManager.removeView(popupRoot);
            windowManager.removeView(trashView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
