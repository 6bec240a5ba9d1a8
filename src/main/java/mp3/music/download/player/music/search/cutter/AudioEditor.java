package mp3.music.download.player.music.search.cutter;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.Locale;

import app.filebrowser.ActionRunnable;
import app.playback.binder.MessageHandler;
import app.ui.dialogs.ErrorNotifier;
import asynctask.BaseAsyncTask;
import mp3.music.download.player.music.search.R;

/**
 * The audio cutter (opened by MediaStoreUtils.openAudioEditor with extras "url", "title",
 * "artist"): loads the song's frame levels (ErrorNotifier thread, SoundFile), shows them in the
 * waveform (EditorGraph) with a start and an end marker, plays the selection, and saves it under a
 * typed name: MessageHandler 5 -> MediaBackgroundTask kind 1 (trim, scan, "ffmpeg_excte"), after
 * which the saved cuts (Activity_trimmed) open. Positions are waveform pixels at the current zoom.
 */
public class AudioEditor extends AppCompatActivity {
    /** While the file loads, save requests are ignored (MessageHandler 5). */
    public static final int STATE_LOADING = 685;

    public String sourcePath;
    public String title;
    public int state;
    public SoundFile trimmer;
    public MessageHandler handler;
    public BaseAsyncTask currentTask;
    public boolean loadingKeepGoing;
    public long loadingLastUpdateTime;

    public EditorGraph graph;
    public ImageView startMarker;
    public ImageView endMarker;
    public ProgressBar loadingBar;
    public View progressView;
    public TextView startText;
    public TextView endText;
    public Button playButton;
    public float scale;

    public int startPosition;
    public int endPosition;
    public int offset;
    public int targetOffset;
    public int flingVelocity;
    public boolean dragging;

    float touchStartX;
    int touchInitialPosition;
    long touchStartTime;
    MediaPlayer player;
    int playEndMs;
    final Runnable displayUpdate = this::updateDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        sourcePath = extras == null ? null : extras.getString("url");
        title = extras == null ? null : extras.getString("title");
        if (sourcePath == null) {
            finish();
            return;
        }
        if (title == null) {
            title = new File(sourcePath).getName();
        }
        handler = new MessageHandler(this, Looper.getMainLooper(), 5);
        loadGui();
        EventBus.getDefault().register(this);
        state = STATE_LOADING;
        loadingKeepGoing = true;
        loadingLastUpdateTime = System.currentTimeMillis();
        new ErrorNotifier(this).start();
    }

    /** Inflates the screen; called again after a configuration change. */
    void loadGui() {
        setContentView(R.layout.activity_audio_editor);
        scale = getResources().getDisplayMetrics().density;
        graph = (EditorGraph) findViewById(R.id.cutter_graph);
        graph.editor = this;
        startMarker = (ImageView) findViewById(R.id.cutter_start_marker);
        endMarker = (ImageView) findViewById(R.id.cutter_end_marker);
        View.OnTouchListener markerTouch = this::onMarkerTouch;
        startMarker.setOnTouchListener(markerTouch);
        endMarker.setOnTouchListener(markerTouch);
        loadingBar = (ProgressBar) findViewById(R.id.cutter_loading);
        progressView = findViewById(R.id.cutter_progress);
        startText = (TextView) findViewById(R.id.cutter_start_time);
        endText = (TextView) findViewById(R.id.cutter_end_time);
        ((TextView) findViewById(R.id.cutter_info)).setText(title);
        playButton = (Button) findViewById(R.id.cutter_play);
        playButton.setOnClickListener(v -> onPlay());
        findViewById(R.id.cutter_zoom_in).setOnClickListener(v -> {
            graph.zoomIn();
            updateDisplay();
        });
        findViewById(R.id.cutter_zoom_out).setOnClickListener(v -> {
            graph.zoomOut();
            updateDisplay();
        });
        findViewById(R.id.cutter_save).setOnClickListener(v -> onSave());
        if (trimmer != null) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    /** Called on the UI thread by the loading thread; null means unreadable or stopped. */
    public void onSoundFileLoaded(SoundFile soundFile) {
        if (isFinishing()) {
            return;
        }
        loadingBar.setVisibility(View.GONE);
        if (soundFile == null) {
            if (loadingKeepGoing) {
                Toast.makeText(this, R.string.filenotsupport, Toast.LENGTH_LONG).show();
                finish();
            }
            return;
        }
        trimmer = soundFile;
        state = 0;
        graph.setSoundFile(soundFile);
        startPosition = 0;
        endPosition = graph.maxPos();
        offset = 0;
        targetOffset = 0;
        ((TextView) findViewById(R.id.cutter_info)).setText(title + "  " + formatTime(endPosition));
        updateDisplay();
        // the markers are placed again once the views have their sizes
        graph.post(displayUpdate);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int zoom = graph.zoomLevel;
        double start = 0;
        double end = 0;
        double first = 0;
        if (trimmer != null) {
            start = graph.toSeconds(startPosition);
            end = graph.toSeconds(endPosition);
            first = graph.toSeconds(offset);
        }
        super.onConfigurationChanged(newConfig);
        loadGui();
        if (trimmer != null) {
            graph.setSoundFile(trimmer);
            startPosition = graph.toPixels(start);
            endPosition = graph.toPixels(end);
            offset = graph.toPixels(first);
            targetOffset = offset;
            // the zoom level that was shown comes back once the new views are laid out
            handler.postDelayed(new ActionRunnable(this, zoom, 2), 500);
        }
    }

    /** Moves the view and the markers one step: playback follow, fling, or glide to targetOffset. */
    public void updateDisplay() {
        if (graph == null || trimmer == null) {
            return;
        }
        int width = graph.getWidth();
        int maxPos = graph.maxPos();
        boolean again = false;
        if (player != null) {
            int ms = player.getCurrentPosition();
            if (ms >= playEndMs) {
                stopPlayback();
            } else {
                int pos = graph.toPixels(ms / 1000.0);
                graph.playbackPosition = pos;
                if (!dragging && (pos < offset || pos > offset + width * 7 / 8)) {
                    targetOffset = pos - width / 8;
                }
                again = true;
            }
        }
        int maxOffset = Math.max(0, maxPos - width / 2);
        targetOffset = Math.max(0, Math.min(maxOffset, targetOffset));
        if (!dragging) {
            if (flingVelocity != 0) {
                offset += flingVelocity / 30;
                flingVelocity = flingVelocity > 80 ? flingVelocity - 80 : (flingVelocity < -80 ? flingVelocity + 80 : 0);
                if (offset <= 0 || offset >= maxOffset) {
                    flingVelocity = 0;
                }
                offset = Math.max(0, Math.min(maxOffset, offset));
                targetOffset = offset;
                again |= flingVelocity != 0;
            } else if (targetOffset != offset) {
                int step = (targetOffset - offset) / 10;
                offset += step != 0 ? step : Integer.signum(targetOffset - offset);
                again = true;
            }
        }
        offset = Math.max(0, Math.min(maxOffset, offset));
        graph.invalidate();
        startMarker.setTranslationX(startPosition - offset - startMarker.getWidth() / 2f);
        endMarker.setTranslationX(endPosition - offset - endMarker.getWidth() / 2f);
        startText.setText(formatTime(startPosition));
        endText.setText(formatTime(endPosition));
        playButton.setText(player != null ? R.string.pausesong : R.string.play);
        graph.removeCallbacks(displayUpdate);
        if (again) {
            graph.postDelayed(displayUpdate, 15);
        }
    }

    /** Scrolls so that the marker's position is in view. */
    public void focusMarker(View marker) {
        int pos = marker == startMarker ? startPosition : endPosition;
        int width = graph.getWidth();
        if (pos < offset || pos > offset + width) {
            targetOffset = pos - width / 2;
        }
        updateDisplay();
    }

    boolean onMarkerTouch(View marker, MotionEvent event) {
        if (trimmer == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getRawX();
                touchInitialPosition = marker == startMarker ? startPosition : endPosition;
                break;
            case MotionEvent.ACTION_MOVE:
                setMarker(marker == startMarker, touchInitialPosition + (int) (event.getRawX() - touchStartX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                marker.requestFocus();
                focusMarker(marker);
                break;
        }
        return true;
    }

    /**
     * Moves the start or the end marker; the start cannot pass the end, nor the end the start, so
     * the selection never turns round.
     */
    public void setMarker(boolean start, int position) {
        if (start) {
            startPosition = Math.max(0, Math.min(endPosition, position));
        } else {
            endPosition = Math.max(startPosition, Math.min(graph.maxPos(), position));
        }
        updateDisplay();
    }

    public void waveformTouchStart(float x) {
        dragging = true;
        touchStartX = x;
        touchInitialPosition = offset;
        touchStartTime = System.currentTimeMillis();
        flingVelocity = 0;
    }

    public void waveformTouchMove(float x) {
        offset = touchInitialPosition + (int) (touchStartX - x);
        targetOffset = offset;
        updateDisplay();
    }

    public void waveformTouchEnd() {
        dragging = false;
        targetOffset = offset;
        // a tap while playing jumps the playback there
        if (player != null && System.currentTimeMillis() - touchStartTime < 300) {
            int ms = (int) (graph.toSeconds(offset + (int) touchStartX) * 1000);
            if (ms < playEndMs) {
                player.seekTo(ms);
            }
        }
        updateDisplay();
    }

    void onPlay() {
        if (player != null) {
            stopPlayback();
            return;
        }
        if (trimmer == null || endPosition <= startPosition) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(sourcePath);
            player.prepare();
            playEndMs = (int) (graph.toSeconds(endPosition) * 1000);
            player.seekTo((int) (graph.toSeconds(startPosition) * 1000));
            player.setOnCompletionListener(mp -> stopPlayback());
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayback();
            Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show();
        }
        updateDisplay();
    }

    void stopPlayback() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
        if (graph != null) {
            graph.playbackPosition = -1;
        }
        updateDisplay();
    }

    /** Asks for the name of the cut; OK hands it to MessageHandler 5. An empty selection is refused. */
    void onSave() {
        if (state == STATE_LOADING || trimmer == null) {
            return;
        }
        if (endPosition <= startPosition) {
            Toast.makeText(this, R.string.cut_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        final EditText name = new EditText(this);
        name.setSingleLine(true);
        name.setText(title + " " + getString(R.string.cut));
        new AlertDialog.Builder(this)
                .setTitle(R.string.cut_save)
                .setView(name)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String text = name.getText().toString().trim();
                    handler.sendMessage(handler.obtainMessage(0, text.isEmpty() ? title : text));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** A free file name for the cut in the saved-cuts folder, with the source's extension. */
    public String createOutputPath(String source, String name) {
        int dot = source.lastIndexOf('.');
        String extension = dot > source.lastIndexOf('/') ? source.substring(dot) : "";
        String base = name.replaceAll("[\\\\/:*?\"<>|]", "_");
        File dir = Activity_trimmed.trimmedDir;
        dir.mkdirs();
        File out = new File(dir, base + extension);
        for (int i = 1; out.exists(); i++) {
            out = new File(dir, base + "-" + i + extension);
        }
        return out.getAbsolutePath();
    }

    /** "ffmpeg_excte": MediaBackgroundTask saved and scanned a cut. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if ("ffmpeg_excte".equals(event)) {
            Toast.makeText(this, R.string.cut_saved, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, Activity_trimmed.class));
        }
    }

    String formatTime(int position) {
        double seconds = graph.toSeconds(position);
        int whole = (int) seconds;
        return String.format(Locale.US, "%d:%02d.%d", whole / 60, whole % 60, (int) ((seconds - whole) * 10));
    }

    @Override
    protected void onDestroy() {
        // stops a load still running
        loadingKeepGoing = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (player != null) {
            player.release();
            player = null;
        }
        if (graph != null) {
            graph.removeCallbacks(displayUpdate);
        }
        super.onDestroy();
    }
}
