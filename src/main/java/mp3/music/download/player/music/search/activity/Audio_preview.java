/*
 * Plays an audio file passed as intent data in a small player screen. onCreate wires the views,
 * registers the noisy-audio receiver, binds the music service, starts a media-store query on the
 * uri and prepares a PreparedMediaPlayer asynchronously. onPrepared sets the seek range and starts
 * playback. startPlayback posts message 1 to the handler, and getDelay updates the position and
 * returns the wait until the next update. stopPlayback releases the player and audio focus, and
 * onDestroy calls it before unregistering the receiver.
 */
package mp3.music.download.player.music.search.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.media.MediaStoreUtils;
import app.playback.binder.AudioFocusListener;
import app.playback.binder.MessageHandler;
import app.playback.binder.NoisyAudioReceiver;
import app.playback.binder.PreparedMediaPlayer;
import app.playback.binder.PreviewClickListener;
import app.playback.binder.QueryCompleteHandler;
import mp3.music.download.player.music.search.R;

/**
 * Small player for an audio file that another app (or the song picker, AlbumPreviewTask) hands
 * over with a VIEW intent: plays it at once, shows its title and cover (QueryCompleteHandler),
 * pauses on focus loss and unplugged headphones, and offers close, cut, share, play in the app and
 * delete (PreviewClickListener 0..4).
 */
public class Audio_preview extends PermissionActivityWithEventBus implements SeekBar.OnSeekBarChangeListener {

    public Context context;
    public Uri dataSource;
    /** Media store id of the file, -1 while unknown (the actions that need it then do nothing). */
    public long audioId = -1;
    public MediaPlayer mediaPlayer;
    public AudioManager audioManager;
    public boolean resumeAfterFocus;
    public final AudioFocusListener focusListener = new AudioFocusListener(this, 0);
    public final NoisyAudioReceiver noisyReceiver = new NoisyAudioReceiver(this, 0);
    public final Handler handler = new MessageHandler(this, Looper.getMainLooper(), 0);

    public TextView titleView;
    public ImageView albumArt;
    public ImageView playButton;
    public SeekBar seekBar;
    public TextView positionText;
    public TextView durationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_preview);
        context = this;
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        titleView = findViewById(R.id.txt_title);
        albumArt = findViewById(R.id.img_albumart);
        playButton = findViewById(R.id.btn_play);
        seekBar = findViewById(R.id.seekbar);
        positionText = findViewById(R.id.txt_position);
        durationText = findViewById(R.id.txt_duration);
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(v -> {
            // mediaPlayer is only ever set to the PreparedMediaPlayer built in onCreate, so the
            // cast holds; taps before preparation finishes are ignored.
            if (mediaPlayer != null && ((PreparedMediaPlayer) mediaPlayer).prepared) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    // Pausing keeps audio focus; only stopPlayback abandons it.
                    updatePlayState();
                } else {
                    startPlayback();
                }
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new PreviewClickListener(this, 0));
        findViewById(R.id.btn_cut).setOnClickListener(new PreviewClickListener(this, 1));
        findViewById(R.id.btn_share).setOnClickListener(new PreviewClickListener(this, 2));
        findViewById(R.id.btn_playinapp).setOnClickListener(new PreviewClickListener(this, 3));
        findViewById(R.id.btn_delete).setOnClickListener(new PreviewClickListener(this, 4));
        // Listens for headphones being unplugged; onDestroy unregisters it.
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // "Play in the app" hands the song to the music service.
        bindPlaybackService();

        dataSource = getIntent().getData();
        // Without data there is nothing to play; onCreate returns before mediaPlayer is set, so
        // later calls see null.
        if (dataSource == null) {
            finish();
            return;
        }
        // The cover starts hidden; showAlbumArt(true) is what reveals it.
        showAlbumArt(false);
        new QueryCompleteHandler(this, getContentResolver(), 1).startQuery(0, null, dataSource, null, null, null, null);
        try {
            PreparedMediaPlayer player = new PreparedMediaPlayer();
            player.preview = this;
            player.setOnPreparedListener(player);
            player.setOnCompletionListener(mp -> updatePlayState());
            // setDataSource throws for an unreadable uri; mediaPlayer then stays null and the play
            // button and seek bar do nothing.
            player.setDataSource(this, dataSource);
            // Assigned before prepareAsync so the field is set by the time preparation completes.
            mediaPlayer = player;
            // Preparation runs asynchronously, and playback begins from onPrepared.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            titleView.setText(R.string.failed);
        }
    }

    public void onPrepared(MediaPlayer mp) {
        // The seek bar counts milliseconds, matching getCurrentPosition and seekTo.
        seekBar.setMax(mp.getDuration());
        // formatDuration is given whole seconds, so the milliseconds are divided by 1000.
        durationText.setText(MediaStoreUtils.formatDuration(this, mp.getDuration() / 1000));
        startPlayback();
    }

    public void startPlayback() {
        if (mediaPlayer == null) {
            return;
        }
        // Transient focus is requested before each start, including the restart after a pause.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mediaPlayer.start();
        // Removing first keeps at most one update message queued, so repeated starts don't
        // multiply the updates.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
        updatePlayState();
    }

    public void stopPlayback() {
        handler.removeMessages(1);
        if (mediaPlayer != null) {
            // A released player can't be reused; null tells every other method it is gone.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        audioManager.abandonAudioFocus(focusListener);
    }

    public void updatePlayState() {
        boolean playing = mediaPlayer != null && mediaPlayer.isPlaying();
        playButton.setImageResource(playing ? R.drawable.noti_pause : R.drawable.noti_play);
    }

    /** Shows the position; the next update follows in the time to the next full second. */
    public long getDelay() {
        // While paused, completed or released, the position is left unchanged and the next check
        // comes in half a second.
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            return 500;
        }
        int position = mediaPlayer.getCurrentPosition();
        seekBar.setProgress(position);
        positionText.setText(MediaStoreUtils.formatDuration(this, position / 1000));
        // Example: at 3250 ms the next update is 750 ms later, at 4000 ms, so the text changes on
        // whole seconds.
        return 1000 - position % 1000;
    }

    public void showAlbumArt(boolean show) {
        albumArt.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The file name stands in for a title the query did not give. */
    public void refreshInfo() {
        // Only an empty title is replaced, so a title set earlier is kept.
        if (titleView.getText().length() == 0) {
            // For a file uri ending in /Music/a.mp3 this shows a.mp3.
            titleView.setText(dataSource.getLastPathSegment());
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only drags by the user seek; the setProgress calls from getDelay arrive here with
        // fromUser false and are ignored, so updates don't turn into seeks.
        if (fromUser && mediaPlayer != null && ((PreparedMediaPlayer) mediaPlayer).prepared) {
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
    protected void onDestroy() {
        // Releases the player and focus before the receiver is removed.
        stopPlayback();
        try {
            // Guarded because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            unregisterReceiver(noisyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
