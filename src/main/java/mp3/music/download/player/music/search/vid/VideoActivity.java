/*
 * Runs a full-screen video player: it builds a playlist of file paths, taken either from a list
 * handed over through the application object or from the launching intent, and plays its entries
 * through the sdVideoView with next, previous, shuffle and repeat. Touches on the screen change
 * volume on the right side and brightness on the left, a horizontal swipe seeks, and two fingers
 * pinch-zoom. Buttons and the options menu handle seeking, aspect ratio, screen lock, mute,
 * subtitles, audio tracks, the sleep timer and a popup player. Delayed UI work goes out as
 * numbered messages on one main-looper handler, so most callers remove any queued message before
 * posting a new one. Choosing a track takes two steps: chooseNextTrack only fills nextIndex and
 * previousIndex, then playNextTrack or the previous button moves currentIndex and opens the file.
 */
package mp3.music.download.player.music.search.vid;

import aby.slidinguu.panel.DeferredAction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import background.BackgroundTask;

import app.listeners.ActionListener;
import app.listeners.PredicateConsumer;

import com.github.rubensousa.previewseekbar.PreviewSeekBar;

import app.playback.binder.NotificationHelper;

import app.subtitle.PlaybackSpeedDialog;
import app.subtitle.SleepTimerDialog;
import app.subtitle.SubDelayDialog;
import app.subtitle.SubtitleDialog;

import app.result.LaunchResultHandler;
import app.ads.AdsState;
import org.greenrobot.eventbus.Subscribe;

import app.filepicker.CompletionCallback;
import app.filepicker.FilePickerFragment;


import audio.AudioFormats;

import app.video.listener.ActivityClickListener;
import app.video.listener.GestureHandler;
import app.video.listener.MessageHandlerTask;

import app.video.render.VideoSurface;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import app.callback.DispatchListener;

import app.player.MediaPlayerHost;

import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.PermissionActivityWithEventBus;
import mp3.music.download.player.music.search.vid.widget.bigframe;
import mp3.music.download.player.music.search.vid.widget.sdVideoView;
import mp3.music.download.player.music.search.widgets.RepeatingImageButton;

import org.apache.commons.io.FilenameUtils;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import app.permission.PermissionUtils;

import video.VideoListDialog;

import app.versions.CastSessionListener;

import app.subtitle.SubtitleSync;


import tracks.AudioTrackItem;

import ui.ImmersiveSupport;
import media.util.TimeFormatter;
import util.ViewUtils;

import app.media.AppUtils;
import app.media.DialogClickListener;
import app.media.MultiActionClickListener;

import vidhelper.DismissListener;
import vidhelper.PreviewSeekListener;
import app.video.helper.VideoPlaylistHelper;
import video.VideoControlReceiver;

public class VideoActivity extends PermissionActivityWithEventBus implements View.OnClickListener, PredicateConsumer, ActionListener, CompletionCallback {
    /**
     * Mode codes for showDialogForMode: SLEEP_TIME opens the sleep timer, GO_BACK the playback
     * speed dialog, AUDIO_TRACK the subtitle delay dialog and CHOOSE_SUBTITLE the subtitle file
     * picker.
     */
    public static final int AUDIO_TRACK = 455;
    public static final int CHOOSE_SUBTITLE = 3399;
    public static final int GO_BACK = 6;
    public static final int SLEEP_TIME = 1;
    /**
     * Message codes posted to the shared handler; each poster removes any queued copy first, so
     * repeated calls restart the delay instead of stacking messages.
     */
    private static final int Update_Playbutton = 59;
    private static final int Update_Prev_Next = 58;
    private static final int f_bwd = 64;
    private static final int f_fwd = 65;
    private static final int fade_out_info = 33;
    private static final int hide_info = 3;
    /**
     * Static, so the night tint setting outlives this activity instance within the process; the
     * night menu item flips it and tints nightView to match.
     */
    public static boolean nightMode;
    /**
     * Stream volume taken when the mute button mutes; unmuting writes it back.
     */
    public int savedVolume;
    public int maxVolume;
    /**
     * Playlist indices already played in shuffle mode, most recent on top; chooseNextTrack reads
     * the top as the previous track and excludes every entry when it draws the next one.
     */
    public Stack shuffleHistory;
    public AudioManager audioManager;
    public long lastEventTime;
    /**
     * elapsedRealtime of the last seekRelative call that got past its 200 ms throttle.
     */
    public long lastSeekTime;
    /**
     * Share of the shorter screen side that a vertical swipe must cover before the next volume or
     * brightness step: 0.05 for the first step of a touch, then 0.01.
     */
    public double gestureStep;
    public boolean seekActive;
    /**
     * Shorter display side in pixels, measured on the first touch event and then cached; 0 means
     * not yet measured.
     */
    public int screenMinSize;
    public boolean controlsVisible;
    public View adContainer;
    public final AdsState adsState = new AdsState();
    public View overlayInfoView;
    public LinearLayout adLayout;
    public View overlayInfoView2;
    public View focusedViewBeforeHide;
    public Runnable pendingTimer;
    public View topShadow;
    public boolean wasPlayingBeforeSwitch;
    /**
     * Steps through 0..6 on each size-button press; the aspect choice itself comes from
     * videoView.aspectIndex.
     */
    public int ratioIndex;
    public View bottomShadow;
    /**
     * Parsed from the "screen_orientation" preference, default 99: 99 full sensor, 101 sensor
     * landscape, 102 sensor portrait, and any other value locks to the current orientation in
     * onCreate; with 100, lock and unlock also leave the orientation alone.
     */
    public int orientationPreference;
    public TextView overlayText;
    /**
     * Requested orientation saved by lockScreen before it freezes the rotation, and given back by
     * unlockScreen.
     */
    public int savedOrientation;
    public TextView overlayText2;
    public GestureHandler gestureListener;
    public TextView percentText;
    public GestureDetector gestureDetector;
    public TextView timeText;
    public TextView lengthText;
    public TextView prevSeekText;
    public TextView titleText;
    public TextView forwardDoubleTapText;
    public TextView backwardDoubleTapText;
    public TextView subtitleDisplay;
    public PreviewSeekBar seekBar;
    public RepeatingImageButton nextButton;
    public RepeatingImageButton previousButton;
    public RepeatingImageButton rewindButton;
    public RepeatingImageButton forwardButton;
    public ImageView muteButton;
    public ImageView rotateButton;
    public ImageView playButton;
    public ActivityResultLauncher activityResultLauncher;
    public ImageView lockButton;
    public ImageView unlockButton;
    public ImageView sizeButton;
    public ImageView infoImage;
    public ImageView forwardIcon;
    public ImageView rewindIcon;
    public ImageView infoPlayIcon;
    public View progressOverlay;
    /**
     * Path strings; an entry can be null when the intent gave no file path, for example a shared
     * stream.
     */
    public ArrayList playlist;
    public View nightView;
    public String currentPath;
    public View previewFrame;
    /**
     * URI that is played directly when no file path could be resolved; SDpermissionReq tries
     * currentPath first.
     */
    public Uri streamUri;
    public Toolbar toolbar;
    public sdVideoView videoView;
    public SubtitleSync subtitleTask;
    /**
     * Index of the playing entry in playlist; chooseNextTrack fills previousIndex and nextIndex,
     * and -1 in either means there is no such track.
     */
    public int currentIndex;
    public SharedPreferences defaultPrefs;
    public int previousIndex;
    /**
     * Private "localpref" store for per-video keys built by putting currentPath in front, such as
     * the subtitle file, the subtitle track and the aspect ratio.
     */
    public SharedPreferences localPrefs;
    public int nextIndex;
    /**
     * Stream volume read at each ACTION_DOWN; adjustMute(false) restores it after a swipe seek,
     * and unmuting with the button also sets it.
     */
    public float volumeBeforeGesture;
    /**
     * Registered with headsetReceiver in onStart and unregistered in onStop, so the pair only
     * listens while the activity is started.
     */
    public final IntentFilter noisyFilter = new IntentFilter("android.media.AUDIO_BECOMING_NOISY");
    /**
     * Registered in onCreate for the sleep intent action and unregistered in onDestroy.
     */
    public final VideoControlReceiver sleepReceiver = new VideoControlReceiver(this, 0);
    /**
     * Running totals shown in the fast-forward and rewind labels; each press adds 10000 ms.
     */
    public int forwardSeekTotal = 0;
    public int rewindSeekTotal = 0;
    /**
     * Absolute target that seekRelative builds up; it is read from the player only while it is 0.
     */
    public long seekPosition = 0L;
    public boolean topGestureActive = false;
    public boolean bottomGestureActive = false;
    /**
     * Delay in ms before the hide message that showControls schedules; -1 turns auto-hide off and
     * 0 means pick from the play state. The last non-zero value stays in effect for later calls.
     */
    public int controlsTimeout = 0;
    public int currentVolume = 0;
    public int gestureMode = 0; // 0 = nothing 1 = volume 2 = brightness 3 = position
    /**
     * True while adjustMute has zeroed the volume for a swipe seek, so only that path restores it.
     */
    public boolean volumeDucked = false;
    public boolean brightnessAuto = true; // brightness not yet taken over from the system setting
    public boolean isPlaying = true;
    public boolean muteActive = false;
    public boolean screenLocked = false;
    public boolean shuffleOn = false;
    public boolean finishing = false;
    /**
     * Created on first use in shuffle and reseeded from the clock each time a shuffle cycle starts
     * over.
     */
    public Random randomGenerator = null;
    /**
     * 0 no repeat, 1 repeat the current entry, 2 repeat the whole list, as set from the menu.
     */
    public int repeatMode = 0;
    /**
     * Raw coordinates of the last gesture anchor; -1 on both means no touch is in progress, and
     * onTouchEvent then treats the movement as zero.
     */
    public float touchStartY = -1.0F;
    public float touchStartX = -1.0F;
    public long gestureStartPosition = 0L;
    /* time seeked to by horizontal swipe, or -1 if no seek has occured */
    public long pendingSeekPosition = -1L;
    /* playback position at time of seek, or -1 if no seek has occurred */
    public long pendingSeekDuration = -1L;
    /**
     * Last target sent to the player by updateSeekPosition; a float so that -1 can mean no seek
     * yet, and the same target is not sent twice in a row.
     */
    public float lastSeekPosition = -1.0F;
    /**
     * Set when a second pointer goes down and cleared on ACTION_UP; while it is set, one-finger
     * swipes are ignored and the zoom percent is shown.
     */
    public boolean volumeGestureActive = false;
    public boolean subtitleLoading = false;
    /**
     * Main-looper handler whose messages MessageHandlerTask handles with this activity; the hide
     * timers, overlay fades and subtitle work in this class are all posted here.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new MessageHandlerTask(this, 2));
    /**
     * Repeat listeners for holding the previous and next buttons, and the scrub listener for the
     * preview seek bar, all wired in onCreate.
     */
    public final DispatchListener seekPreviousListener = new DispatchListener(11, this);
    public final CastSessionListener seekNextListener = new CastSessionListener(this);
    public final PreviewSeekListener seekBarListener = new PreviewSeekListener(this);
    /**
     * True between onPause and onResume; showAdBanner does nothing while it is set.
     */
    public boolean paused = false;
    public final VideoControlReceiver headsetReceiver = new VideoControlReceiver(this, 1);

    /**
     * EasyPermissions calls this again once the requested permissions are granted. With permission
     * it plays currentPath if there is one, otherwise it opens streamUri from position 0, and with
     * neither it finishes; without permission it only asks, so playback starts on the later call.
     */
    @AfterPermissionGranted(PermissionUtils.REQUEST_CODE)
    private void SDpermissionReq() {
        if (PermissionUtils.hasPermissions(this)) {
            if (currentPath != null) {
                playFile(currentPath);
            } else if (streamUri != null) {
                // The stream path sets the URI on the view directly rather than going through
                // playFile, so the title text is not set here.
                videoView.videoUri = streamUri;
                videoView.startPosition = 0;
                videoView.openVideo();
                videoView.requestLayout();
                videoView.invalidate();
            } else {
                finish();
            }
        } else {
            PermissionUtils.requestPermissions(this);
        }
    }

    /**
     * Syncs the play button icon with the player: pause icon while playing, play icon otherwise,
     * and isPlaying is refreshed as well. It returns early when the activity is finishing or has
     * no view; errors while setting the icon are only logged.
     */
    public static void updatePlayButton(VideoActivity activity) {

        if (activity.isFinishing() || activity.videoView == null) return;
        activity.isPlaying = activity.videoView.isPlaying();

        try {
            if (activity.isPlaying = activity.videoView.isPlaying()) {
                activity.playButton.setImageResource(R.drawable.widget_music_pause);
            } else {
                activity.playButton.setImageResource(R.drawable.widget_music_play);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stops and releases the player host, drops it, sets the view's target and current state to 0
     * and resets the view, then stops the view's player, clears the MediaPlayerService instance
     * and shuts down the subtitle executor. An exception at any step is logged and skips the steps
     * after it.
     */
    public static void releasePlayer(VideoActivity activity) {
        try {
            if (activity.videoView != null) {
                if (activity.videoView.mediaHost != null) {
                    activity.videoView.mediaHost.mediaPlayer.stop();
                    activity.videoView.mediaHost.release();
                    activity.videoView.mediaHost = null;
                    activity.videoView.targetState = 0;
                    activity.videoView.currentState = 0;
                    activity.videoView.reset(false);
                }
                activity.videoView.stopPlayer(true);
                MediaPlayerService.setInstance(null);
                if (activity.subtitleTask != null) {
                    ExecutorService executor = (ScheduledExecutorService) activity.subtitleTask.executor;
                    if (executor != null) {
                        executor.shutdownNow();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls Display.getRotation by reflection on the default display and returns the rotation
     * constant (0 natural, 1 and 3 the quarter turns, 2 upside down); any failure gives 0, which
     * callers treat as the natural orientation.
     */
    public static int getDisplayRotation() {
        Display display = ((WindowManager) MyApplication.instance.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        try {
            Method mGetRotation = display.getClass().getDeclaredMethod("getRotation");
            return (Integer) mGetRotation.invoke(display);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Freezes the orientation unless the preference is 100, disables the seek bar, the time
     * labels, the size button and the playlist buttons, and hides the controls at once.
     * unlockScreen turns the same views back on.
     */
    public final void lockScreen() {
        // When locked, we don't want the screen's rotation changing
        if (orientationPreference != 100) {
            savedOrientation = getRequestedOrientation();
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        showOverlayMessage(R.string.locked);
        timeText.setEnabled(false);
        seekBar.setEnabled(false);
        lengthText.setEnabled(false);
        sizeButton.setEnabled(false);
        if (nextButton != null) nextButton.setEnabled(false);
        if (previousButton != null) previousButton.setEnabled(false);
        hideControls(true);
        screenLocked = true;
    }

    /**
     * Works out the neighbours, drops any pending seek and moves to nextIndex; nothing changes
     * when there is no next track (-1). In shuffle the old index is pushed so the previous button
     * can go back to it, except when the index stays the same (repeat one) or is -1, as on a fresh
     * start from advanceOrFinish.
     */
    public final void playNextTrack() {
        try {
            chooseNextTrack();
            resetSeekState();

            if (nextIndex == -1) {
                return;
            }

            if (shuffleOn && nextIndex != currentIndex && currentIndex >= 0) {
                shuffleHistory.push(currentIndex);
            }
            currentIndex = nextIndex;
            currentPath = (String) playlist.get(nextIndex);

            // A null entry comes from an intent without a file path; currentIndex has already
            // moved, but nothing is opened.
            if (currentPath == null) {
                return;
            }

            videoView.stopPlayer(true);
            videoView.currentState = 3;
            playFile(currentPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a picked subtitle file and does nothing if the file does not exist. It saves the
     * file's folder as "subpath" so the next picker starts there, sets this video's subtitle track
     * to -1, saves the file path under this video's key, and then loads the file.
     */
    public final void setSubtitleFromUri(Uri uri) {
        if (isFinishing()) {
            return;
        }
        uri.getPath();
        File file = new File(uri.getPath());
        if (file.exists()) {
            File parentFile = new File(file.getParent());
            if (parentFile.exists()) {
                SharedPreferences.Editor edit = localPrefs.edit();
                edit.putString("subpath", parentFile.getAbsolutePath());
                edit.putInt(currentPath + "sub_track", -1);
                edit.putString(AudioFormats.concat(new StringBuilder(), currentPath, "subpathfile"), file.getAbsolutePath());
                edit.apply();
            }
            attachSubtitle(file.getAbsolutePath());
        }
    }

    /**
     * Works out a file path from the launching intent, or null. A SEND intent fills streamUri from
     * its stream extra and gives null; a file URI gives its path; a content URI is queried for its
     * "_data" column. With no intent the activity finishes.
     */
    public final String resolveIntentPath() {
        Intent intent = getIntent();
        String path = null;
        if (intent == null) {
            finish();
            return null;
        }
        if ("android.intent.action.SEND".equals(intent.getAction())) {
            streamUri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
            return null;
        }
        Uri data = intent.getData();
        if (data != null) {
            // Only "file" and "content" schemes are handled; any other scheme leaves the path
            // null.
            if (data.getScheme().equalsIgnoreCase("file")) {
                path = data.getPath();
            } else if (data.getScheme().equalsIgnoreCase("content")) {
                String[] projection = {"_id", "_data", "title"};
                try {
                    Cursor cursor = getContentResolver().query(data, projection, null, null, null);
                    // Reads the _data column; providers without it throw, and the URI itself is
                    // played as a stream.
                    streamUri = data;
                    // If the provider has no "_data" column this throws and the catch swallows it,
                    // leaving streamUri set and the path null, so SDpermissionReq plays the URI.
                    int dataColumn = cursor.getColumnIndexOrThrow("_data");
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(dataColumn);
                    }
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return path;
    }

    /**
     * Clears the pending seek pair that getPlaybackPosition reports, so the new video is not shown
     * at the old seek target.
     */
    public final void resetSeekState() {
        pendingSeekPosition = -1;
        pendingSeekDuration = -1;
        if (pendingTimer != null) {
            pendingTimer = null;
        }
    }

    /**
     * Records a pending seek, the target plus the player's position at that moment, for
     * getPlaybackPosition. It then seeks only when the duration is known (greater than 0) and the
     * target differs from the last one sent. Example: at 60000 ms, a call with 30000 stores 30000
     * and 60000 and seeks; the same call again only refreshes the stored pair.
     */
    public final void updateSeekPosition(long positionMs, long
            durationMs) {
        if (videoView.mediaHost == null) {
            return;
        }
        pendingSeekPosition = positionMs;
        pendingSeekDuration = videoView.mediaHost.getPosition();

        if (durationMs > 0 && lastSeekPosition != positionMs) {

            videoView.mediaHost.seekTo(positionMs);

            lastSeekPosition = positionMs;
        }
    }

    /**
     * Moves the accumulated seekPosition by deltaMs. Example: two 10000 ms presses 100 ms apart:
     * the first takes seekPosition from 0 to the player's position, say 5000, adds 10000 and seeks
     * to 15000; the second falls inside the 200 ms window and is dropped.
     */
    public final void seekRelative(long deltaMs) {
        if (videoView.mediaHost == null) return;

// Seek at most once every 200 ms.
        long currentTimeMs = SystemClock.elapsedRealtime();
        if (currentTimeMs - lastSeekTime > 200) {
            lastSeekTime = currentTimeMs;

// In case there is no pending seek, set pending to current
            if (seekPosition == 0) {
                seekPosition = videoView.mediaHost.getPosition();
            }

            seekPosition += deltaMs; // Save the absolute position
            updateSeekPosition(seekPosition, videoView.mediaHost.getDuration());
        }
    }

    /**
     * trackIndex is an index into MediaPlayer.getTrackInfo, as the audio track dialog stores it;
     * -1, an unplayable view or a missing host make this do nothing, and any Throwable from the
     * platform call is logged.
     */
    public final void selectAudioTrack(int trackIndex) {
        if (videoView != null && -1 != trackIndex && videoView.isPlayable() && videoView.mediaHost != null) {
            try {
                if (null != videoView.mediaHost.mediaPlayer) {
                    videoView.mediaHost.mediaPlayer.selectTrack(trackIndex);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a local file from the start: the view gets the path, a file URI and position 0, and
     * openVideo plus a layout pass load it. The title shows only the file name, e.g. "clip.mp4"
     * for "/storage/movies/clip.mp4". Each part has its own try, so a failure in one does not skip
     * the other.
     */
    public final void playFile(String filePath) {
        if (videoView == null) return;
        sdVideoView videoPlayer = videoView;
        subtitleLoading = false;

        try {
            videoPlayer.currentPath = filePath;
            videoPlayer.videoUri = Uri.fromFile(new File(filePath));
            videoPlayer.startPosition = 0;
            videoPlayer.openVideo();

            videoPlayer.requestLayout();
            videoPlayer.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String fileName = FilenameUtils.getName(filePath);
            titleText.setText(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Touches the player only when a host exists, but always toggles the ad banner: it is shown
     * while paused and removed on resume.
     */
    public final void pausePlayback() {
        if (videoView.mediaHost != null) {
            videoView.pause();
            isPlaying = false;
        }
        showAdBanner(true);
    }

    public final void resumePlayback() {
        if (videoView.mediaHost != null) {
            videoView.start();
            isPlaying = true;
        }
        showAdBanner(false);
    }

    /**
     * EventBus subscriber run on the main thread; the posted string picks the action, and unknown
     * strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String eventType) {
        if (eventType == null) return;

        switch (eventType) {
            // Drops the current entry by position and steps back one, so advanceOrFinish moves to
            // the entry that followed. Example: [a,b,c] at 1 becomes [a,c] at 0 and plays c;
            // deleting c at 2 gives [a,b] at 1, the last index, so the activity finishes unless
            // repeat-all is on.
            case "filedel":
                try {
                    playlist.remove(currentIndex);

                    if (playlist.isEmpty()) {
                        finish();
                        return;
                    }

                    currentIndex--;
                    advanceOrFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Looks up a subtitle file for the current video; a result longer than 3 characters is
            // saved for this video, with the track set to -1 and a fixed marker value under its
            // "subpathfile" key, and then loaded.
            case "subtitle_dwmld":
                try {
                    String subtitlePath = AppUtils.findSubtitleFile(currentPath);

                    if (subtitlePath != null && subtitlePath.length() > 3) {
                        SharedPreferences.Editor editor = localPrefs.edit();
                        editor.putInt(currentPath + "sub_track", -1);
                        editor.putString(currentPath + "subpathfile", "sbflemis");
                        editor.apply();
                        attachSubtitle(subtitlePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Play-state broadcasts come in bursts; posting Update_Playbutton after 300 ms and
            // dropping the queued one turns a burst into one refresh.
            case "com.android.vid.playstate":
                if (handler != null) {
                    handler.removeMessages(Update_Playbutton);
                    handler.sendMessageDelayed(handler.obtainMessage(Update_Playbutton), 300);
                }
                break;
        }
    }

    /**
     * Does nothing while the activity is finishing or paused. Showing asks AdsState for a native
     * ad with a result handler; hiding empties the ad layout and removes its container from
     * layout.
     */
    public final void showAdBanner(boolean show) {
        if (isFinishing() || paused) return;

        if (show) {
            adsState.loadNativeAd(true, false, false, new LaunchResultHandler(7, this));
        } else {
            adLayout.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Opens one dialog per mode on the support fragment manager with a fixed tag; unknown modes do
     * nothing.
     */
    public final void showDialogForMode(int mode) {
        DialogFragment dialog;
        String tag;
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (mode) {
            case SLEEP_TIME:
                dialog = new SleepTimerDialog();
                tag = "time";
                dialog.show(fragmentManager, tag);
                break;
            case GO_BACK:
                dialog = new PlaybackSpeedDialog();
                tag = "playback_speed";
                dialog.show(fragmentManager, tag);
                break;
            case AUDIO_TRACK:
                dialog = new SubDelayDialog();
                tag = "sub_delay";
                dialog.show(fragmentManager, tag);
                break;
            case CHOOSE_SUBTITLE:
                // The picker starts in the saved "subpath" folder, otherwise in the current
                // video's folder, otherwise at the external storage root; it allows one file, no
                // new folders, and mode 0.
                String subPath = localPrefs.getString("subpath", new File(currentPath).getParent());
                DialogFragment fileBrowserDialog = new FilePickerFragment();
                if (subPath == null) {
                    subPath = Environment.getExternalStorageDirectory().getPath();
                }
                Bundle arguments = fileBrowserDialog.getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                }
                if (subPath != null) {
                    arguments.putString("KEY_START_PATH", subPath);
                }
                arguments.putBoolean("KEY_ALLOW_DIR_CREATE", false);
                arguments.putBoolean("KEY_ALLOW_MULTIPLE", false);
                arguments.putInt("KEY_MODE", 0);
                fileBrowserDialog.setArguments(arguments);
                dialog = fileBrowserDialog;
                tag = "subtitle";
                dialog.show(fragmentManager, tag);
                break;
            default:
                break;
        }
    }

    /**
     * Shows one line in the info overlay and hides it 1000 ms after the last call, since each call
     * restarts the hide_info delay.
     */
    public final void showOverlayMessage(int msgResId) {
        ViewUtils.setVisibility(View.VISIBLE, overlayInfoView);
        overlayText.setVisibility(View.VISIBLE);
        overlayText.setText(msgResId);

        handler.removeMessages(hide_info);
        handler.sendEmptyMessageDelayed(hide_info, 1000);
    }

    /**
     * Two-line version with a 500 ms hide; swipe seeking calls it on every move, so it stays up
     * while the finger moves and goes away soon after.
     */
    public final void showOverlayTwoLines(String line1, String line2) {
        ViewUtils.setVisibility(View.VISIBLE, overlayInfoView);
        overlayText.setVisibility(View.VISIBLE);
        overlayText.setText(line1);
        overlayText2.setVisibility(View.VISIBLE);
        overlayText2.setText(line2);

        handler.removeMessages(hide_info);
        handler.sendEmptyMessageDelayed(hide_info, 500);
    }

    /**
     * A non-zero timeout replaces the stored one; if the stored value is still 0, it becomes 4000
     * ms while playing or -1 (no auto-hide) while paused. Message 2 is sent at once on every call.
     * The views are shown only when the controls were hidden; when locked, only the unlock button
     * comes up, and applyImmersiveMode keeps the toolbar hidden because of the lock.
     */
    public final void showControls(int timeout) {
        if (timeout != 0) {
            controlsTimeout = timeout;
        }

        if (controlsTimeout == 0) {
            controlsTimeout = isPlaying ? 4000 : -1;
        }

        handler.removeMessages(2);
        handler.sendEmptyMessage(2);
        if (!controlsVisible) {
            controlsVisible = true;
            if (!screenLocked) {
                if (playButton != null) {
                    playButton.setVisibility(View.VISIBLE);
                }
                if (sizeButton != null) ViewUtils.setVisibility(View.VISIBLE, sizeButton);

                if (nextButton != null) {
                    ViewUtils.setVisibility(View.VISIBLE, nextButton);
                }
                if (previousButton != null) {
                    ViewUtils.setVisibility(View.VISIBLE, previousButton);
                }
                if (muteButton != null) ViewUtils.setVisibility(View.VISIBLE, muteButton);
                if (rotateButton != null) ViewUtils.setVisibility(View.VISIBLE, rotateButton);
                if (bottomShadow != null) {
                    bottomShadow.setVisibility(View.VISIBLE);
                }
                if (topShadow != null) {
                    topShadow.setVisibility(View.VISIBLE);
                }
                if (progressOverlay != null) progressOverlay.setVisibility(View.VISIBLE);
                if (lockButton != null) ViewUtils.setVisibility(View.VISIBLE, lockButton);

                applyImmersiveMode(false);
                if (screenLocked) {
                    if (unlockButton != null) ViewUtils.setVisibility(View.VISIBLE, unlockButton);
                }
            }

            applyImmersiveMode(false);
            if (screenLocked) {
                if (unlockButton != null) ViewUtils.setVisibility(View.VISIBLE, unlockButton);
            }

            // Any queued hide is dropped; it is posted again below with the current timeout.
            handler.removeMessages(1);
        } else {
            handler.removeMessages(1);
        }

        // Example: showControls(4000) while playing schedules message 1 after 4000 ms; a later
        // showControls(0) while paused still uses 4000 because the stored value is kept.
        if (controlsTimeout != -1) {
            Message msg = handler.obtainMessage(1);
            handler.sendMessageDelayed(msg, controlsTimeout);
        }

        // Gives focus back to the view that had it when hideControls ran, as long as it can still
        // take focus.
        if (focusedViewBeforeHide != null) {
            if (focusedViewBeforeHide.isFocusable()) {
                focusedViewBeforeHide.requestFocus();
            }
            focusedViewBeforeHide = null;
        }
    }

    /**
     * With overlay permission it pauses, passes the playlist, the current position and the index
     * to a service start request, and posts a follow-up action 200 ms later. Without it, it asks
     * for the permission; the activityResultLauncher callback calls this method again once the
     * permission is held.
     */
    public final void openPopupPlayer() {
        int SHADOW_COLOR = AppUtils.SHADOW_COLOR;
        // need overlay permission
        if (Settings.canDrawOverlays(this)) {
            // start popup player
            try {
                pausePlayback();
                Intent intent = new Intent(this, videoflt.class);
                intent.setAction("mp3.music.download.player.music.search.ACTION_START");
                // The playlist goes through the application object, the same channel onCreate and
                // onNewIntent read from.
                MyApplication.instance.playlist = playlist;
                intent.putExtra("key_vidtme", getPlaybackPosition());
                intent.putExtra("currentpos", currentIndex);
                startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.postDelayed(new DeferredAction(13, this), 200);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getResources().getString(R.string.overlay_permi));
            alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogClickListener(11));
            alertDialogBuilder.setPositiveButton(getResources().getString(android.R.string.ok), new ActivityClickListener(3, this));
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Restores the saved orientation unless the preference is 100 and turns the locked views back
     * on. controlsVisible is cleared first so that showControls(0) takes its show branch and
     * brings every control back.
     */
    public final void unlockScreen() {
        if (orientationPreference != 100) {
            this.setRequestedOrientation(savedOrientation);
        }

        showOverlayMessage(R.string.unlocked);
        timeText.setEnabled(true);
        seekBar.setEnabled(true);
        lengthText.setEnabled(true);
        sizeButton.setEnabled(true);
        if (nextButton != null) nextButton.setEnabled(true);
        if (previousButton != null) previousButton.setEnabled(true);
        controlsVisible = false;
        screenLocked = false;

        showControls(0);
    }

    /**
     * Used around swipe seeking: mute zeroes the stream and sets volumeDucked, and unmute sets
     * volumeBeforeGesture back only if this path had ducked it. While the mute button is on,
     * ducking is skipped, so releasing the swipe does not unmute; nothing happens while locked.
     */
    public final void adjustMute(boolean mute) {
        if (screenLocked) return;
        try {
            if (mute) {
                if (!muteActive) {
                    volumeDucked = true;
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    }
                }
            } else if (volumeDucked) {
                volumeDucked = false;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volumeBeforeGesture, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the subtitle executor, sets videoView.hideMenu and rebuilds the options menu, then
     * moves to the next entry or finishes through advanceOrFinish.
     */
    @Override
    public final void onAction() {
        if (subtitleTask != null) {
            ExecutorService executor = (ScheduledExecutorService) subtitleTask.executor;
            if (executor != null) {
                executor.shutdownNow();
            }
        }
        if (videoView != null) {
            videoView.hideMenu = true;
            invalidateOptionsMenu();
            if (subtitleTask != null) {
                ExecutorService executor = (ScheduledExecutorService) subtitleTask.executor;
                if (executor != null) {
                    executor.shutdownNow();
                }
            }
        }
        advanceOrFinish();
    }

    /**
     * Marks the subtitle as loading, schedules message 56 (the subtitle lookup named in the menu
     * handler) after 500 ms and message 57 at once, dropping queued copies of both.
     */
    @Override
    public final void accept(MediaPlayerHost mediaPlayerHost) {
        if (handler != null) {
            subtitleLoading = true;
            handler.removeMessages(56);
            handler.sendEmptyMessageDelayed(56, 500);
            handler.removeMessages(57);
            handler.sendEmptyMessageDelayed(57, 0);
        }
    }

    /**
     * Dispatches by view id. Next and previous save the current video's progress first, so
     * switching keeps the resume point.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_ad_close) {
            showAdBanner(false);
        } else if (view.getId() == R.id.playlist_next) {
            if (videoView != null) videoView.saveProgress(currentPath, false);
            playNextTrack();
        } else if (view.getId() == R.id.playlist_previous) {
            if (videoView != null) {
                videoView.saveProgress(currentPath, false);
            }
            try {
                // The neighbours are worked out afresh; with no previous entry it goes to index 0.
                // In shuffle the top of the history is popped because that entry is about to play;
                // repeat one leaves the history as it is, since previousIndex is then the current
                // entry.
                chooseNextTrack();
                resetSeekState();
                if (previousIndex == -1) {
                    currentIndex = 0;
                } else {
                    if (shuffleOn && repeatMode != 1 && !shuffleHistory.isEmpty()) {
                        shuffleHistory.pop();
                    }
                    currentIndex = previousIndex;
                }

                currentPath = (String) playlist.get(currentIndex);
                if (currentPath != null) {
                    videoView.stopPlayer(true);
                    videoView.currentState = 3;
                    playFile(currentPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view.getId() == R.id.img_ff_bwd) {
            fastForwardOrRewind(false);
            showControls(4000);
        } else if (view.getId() == R.id.img_ff_fwd) {
            fastForwardOrRewind(true);
            showControls(4000);
        } else if (view.getId() == R.id.screen_rotate) {
            getDisplayRotation();
            int rotation = getDisplayRotation();
            if (rotation == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (rotation == 1 || rotation == 3) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (view.getId() == R.id.player_overlay_play) {
            if (videoView.mediaHost != null) {
                if (isPlaying) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
            }
        } else if (view.getId() == R.id.player_overlay_size) {
            bigframe frame = videoView;
            if (frame == null) {
                return;
            }
            frame.resetZoom();

            if (ratioIndex < 6) {
                ratioIndex++;
            } else {
                ratioIndex = 0;
            }
            // aspectIndex wraps at 5 (0..4) and picks ASPECT_MODES entries; the overlay names
            // modes 0, 1, 2, 4 and 5, and mode 3 shows no message.
            videoView.aspectIndex = (videoView.aspectIndex + 1) % 5;
            videoView.aspectMode = sdVideoView.ASPECT_MODES[videoView.aspectIndex];

            if (videoView.sizeIndicator != null) {
                videoView.sizeIndicator.setAspectRatio(videoView.aspectMode);
            }

            // show the selected aspect mode
            int aspectMode = videoView.aspectMode;
            switch (aspectMode) {
                case 0:
                    showOverlayMessage(R.string.best_fit);
                    break;
                case 1:
                    showOverlayMessage(R.string.fit_vertical);
                    break;
                case 2:
                    showOverlayMessage(R.string.fit_horizontal);
                    break;
                case 4:
                    ViewUtils.setVisibility(View.VISIBLE, overlayInfoView);
                    overlayText.setVisibility(View.VISIBLE);
                    overlayText.setText("16:9");
                    handler.removeMessages(hide_info);
                    handler.sendEmptyMessageDelayed(hide_info, 1000);
                    break;
                case 5:
                    ViewUtils.setVisibility(View.VISIBLE, overlayInfoView);
                    overlayText.setVisibility(View.VISIBLE);
                    overlayText.setText("4:3");
                    handler.removeMessages(hide_info);
                    handler.sendEmptyMessageDelayed(hide_info, 1000);
                    break;
            }

            // save selected ratio for current video and orientation
            SharedPreferences.Editor editor = localPrefs.edit();
            editor.putInt(currentPath + "video_ratio" + VideoActivity.getDisplayRotation(), aspectMode);
            editor.apply();
            showControls(0);
        } else if (view.getId() != R.id.player_overlay_length) {
            if (view.getId() == R.id.player_mute_button) {
                // Mute keeps the current volume in savedVolume and sets the stream to 0; unmute
                // writes savedVolume back to both the stream and volumeBeforeGesture, so the next
                // swipe seek restores the same level.
                if (!muteActive) {
                    // muting
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    muteActive = true;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    muteButton.setImageResource(R.drawable.vectr_mute);
                } else { // unmuting
                    volumeBeforeGesture = savedVolume;
                    muteActive = false;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                    muteButton.setImageResource(R.drawable.vectr_mute_off);
                }
            } else if (view.getId() == R.id.lock_overlay_button) {
                if (screenLocked) {
                    unlockScreen();
                } else {
                    lockScreen();
                }
            } else if (view.getId() == R.id.unlock_top) {
                if (screenLocked) {
                    unlockScreen();
                    unlockButton.setVisibility(View.INVISIBLE);
                } else {
                    lockScreen();
                }
            }
        }
    }

    /**
     * Shows or hides the seek buttons for the new layout and runs message 57 500 ms later, after
     * the layout change.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLandscapeButtons();

        if (handler != null) {
            handler.removeMessages(57);
            handler.sendEmptyMessageDelayed(57, 500);
        }
    }

    /**
     * Sets up prefs, the view and audio state, builds the playlist, binds views, shows the
     * controls, registers the sleep receiver, starts playback through SDpermissionReq and applies
     * the orientation preference. Any failure while building the playlist finishes the activity.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vi_player);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        adsState.activity = this;
        adsState.prefs = defaultPrefs;

        videoView = (sdVideoView) findViewById(R.id.video_view);
        videoView.playbackListener = this;
        videoView.controlListener = this;
        currentIndex = -1;
        previousIndex = -1;
        nextIndex = -1;
        shuffleHistory = new Stack();
        localPrefs = getSharedPreferences("localpref", Context.MODE_PRIVATE);
        // Integer.valueOf on the stored string; a value that is not a number throws here.
        orientationPreference = Integer.valueOf(defaultPrefs.getString("screen_orientation", "99"));

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // clone gives a shallow copy, so clearing and nulling the shared list afterwards
                // leaves this activity's copy intact and keeps a later launch from reusing it.
                ArrayList cachedPlaylist = MyApplication.instance.playlist;
                if (cachedPlaylist != null) {
                    this.playlist = (ArrayList) cachedPlaylist.clone();

                    if (MyApplication.instance.playlist != null) {
                        MyApplication.instance.playlist.clear();
                        MyApplication.instance.playlist = null;
                    }
                }

                currentIndex = extras.getInt("currentpos", 0);
            }

            // An out-of-range "currentpos" falls back to index 0; an empty handed-over list makes
            // get(0) throw as well, and the outer catch finishes the activity.
            if (this.playlist != null) {
                try {
                    currentPath = (String) this.playlist.get(currentIndex);
                } catch (Exception e) {
                    currentIndex = 0;
                    currentPath = (String) this.playlist.get(0);
                    e.printStackTrace();
                }
            } else {
                // No handed-over list: a one-entry list from the intent path, which may be null
                // when only streamUri was found.
                currentPath = resolveIntentPath();
                this.playlist = new ArrayList<>();
                this.playlist.add(currentPath);
                currentIndex = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        try {
            this.toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(this.toolbar);
            getSupportActionBar().setElevation(0f);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        overlayInfoView2 = findViewById(R.id.player_overlay_info2);
        overlayInfoView = findViewById(R.id.player_overlay_info);
        bottomShadow = findViewById(R.id.bottom_shadow);
        topShadow = findViewById(R.id.top_shadow);
        // Holding next or previous calls its repeat listener every 260 ms; a plain click goes to
        // onClick.
        nextButton = (RepeatingImageButton) findViewById(R.id.playlist_next);
        nextButton.setOnClickListener(this);
        nextButton.repeatListener = seekNextListener;
        nextButton.repeatInterval = 260;

        previousButton = (RepeatingImageButton) findViewById(R.id.playlist_previous);
        previousButton.setOnClickListener(this);
        previousButton.repeatListener = seekPreviousListener;
        previousButton.repeatInterval = 260;

        rewindButton = (RepeatingImageButton) findViewById(R.id.img_ff_bwd);
        forwardButton = (RepeatingImageButton) findViewById(R.id.img_ff_fwd);

        rewindButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);

        updateLandscapeButtons();
        nightView = findViewById(R.id.night_view);
        seekBar = (PreviewSeekBar) findViewById(R.id.previewSeekBar);
        playButton = (ImageView) findViewById(R.id.player_overlay_play);
        playButton.setOnClickListener(this);
        infoImage = findViewById(R.id.infoimg);
        overlayText = findViewById(R.id.player_overlay_textinfo);
        overlayText2 = findViewById(R.id.player_overlay_textinfo2);
        percentText = findViewById(R.id.percent_text);

        sizeButton = (ImageView) findViewById(R.id.player_overlay_size);
        sizeButton.setOnClickListener(this);

        muteButton = (ImageView) findViewById(R.id.player_mute_button);
        muteButton.setOnClickListener(this);

        rotateButton = (ImageView) findViewById(R.id.screen_rotate);
        rotateButton.setOnClickListener(this);

        progressOverlay = findViewById(R.id.progress_overlay);
        lockButton = findViewById(R.id.lock_overlay_button);
        lockButton.setOnClickListener(this);

        unlockButton = findViewById(R.id.unlock_top);
        unlockButton.setOnClickListener(this);

        subtitleDisplay = findViewById(R.id.subtitleDisplay);
        videoView.subtitleView = subtitleDisplay;

        timeText = findViewById(R.id.player_overlay_time);
        lengthText = findViewById(R.id.player_overlay_length);
        ImageView previewImage = findViewById(R.id.preview_img);
        prevSeekText = findViewById(R.id.txt_prevseek);
        previewFrame = findViewById(R.id.previewFrameLayout);

        titleText = findViewById(R.id.txt_vidtitle);
        PreviewSeekBar previewSeekBar = seekBar;
        PreviewSeekListener listener = seekBarListener;
        // Removing the listener before adding it keeps it from being registered twice.
        previewSeekBar.removeOnScrubListener(listener);
        previewSeekBar.addOnScrubListener(listener);
        adContainer = findViewById(R.id.ad_container);

        backwardDoubleTapText = findViewById(R.id.backwardDoubleTapTextView);
        forwardDoubleTapText = findViewById(R.id.forwardDoubleTapTextView);
        forwardIcon = findViewById(R.id.f_forward);
        rewindIcon = findViewById(R.id.f_rewind);
        infoPlayIcon = findViewById(R.id.info_play);
        adLayout = findViewById(R.id.linearlayout_ad);
        findViewById(R.id.img_ad_close).setOnClickListener(this);


        // Controls start visible with a 4000 ms hide delay.
        showControls(4000);

// receive notification about sleep time ending
        IntentFilter sleepIntentFilter = new IntentFilter();
        int appState = MyApplication.appState;
        sleepIntentFilter.addAction("mp3.music.download.player.music.search.SleepIntent");

        // On API 33 and later the receiver is registered through
        // NotificationHelper.registerNoisyReceiver; earlier versions use the plain call.
        if (Build.VERSION.SDK_INT >= 33) {
            NotificationHelper.registerNoisyReceiver(this, sleepReceiver, sleepIntentFilter);
        } else {
            registerReceiver(sleepReceiver, sleepIntentFilter);
        }


        SDpermissionReq();
        int requestedOrientation;
        // 99, 101 and 102 map to sensor modes; any other value, 100 included, locks to the current
        // orientation.
        switch (orientationPreference) {
            case 99:
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                break;
            case 101:
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case 102:
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            default:
                // lock to the current orientation
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                int display = getDisplayRotation();
                boolean isScreenWidthGreaterThanHeight = (screenWidth > screenHeight);
                if (display == 1 || display == 3) {
                    isScreenWidthGreaterThanHeight = !isScreenWidthGreaterThanHeight;
                }
                if (isScreenWidthGreaterThanHeight) {
                    requestedOrientation = display == 0 ? 0 : (display == 1 ? 1 : (display == 2 ? 8 : (
                            display == 3 ? 9 : 0)));
                } else {
                    requestedOrientation = display == 0 ? 1 : (display == 2 ? 9 : (
                            display == 3 ? 8 : 0));
                }
                break;
        }
        setRequestedOrientation(requestedOrientation);
        // Registered in onCreate because activity result launchers must be registered before the
        // activity starts; the callback only rechecks the overlay permission and opens the popup.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (Settings.canDrawOverlays(this)) {
                        openPopupPlayer();
                    }
                });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_vi_player, menu);
        return true;
    }

    /**
     * Unregisters the sleep receiver and starts background task 16 with this activity; errors are
     * logged.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            if (sleepReceiver != null) unregisterReceiver(sleepReceiver);
            new BackgroundTask(16, this).execute(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Key code 4 is the back key. With fragments on the back stack, back pops one and consumes the
     * key; otherwise closeVideo saves progress and finishes before the default handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == 4) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();

                if (fragmentManager.getBackStackEntryCount() <= 0) {
                    closeVideo();
                    return super.onKeyDown(keyCode, keyEvent);
                }

                fragmentManager.popBackStackImmediate();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return super.onKeyDown(keyCode, keyEvent);
        } else return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Handles a new launch while this instance is running: it saves progress, clears streamUri and
     * any pending seek, stops the player and starts the new entry through SDpermissionReq.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            setIntent(intent);
            if (videoView != null) videoView.saveProgress(currentPath, false);
            streamUri = null;
            ArrayList handedOver = MyApplication.instance.playlist;
            if (handedOver != null) {
                // a list handed over by VideoPlaylistHelper, as in onCreate
                playlist = (ArrayList) handedOver.clone();
                MyApplication.instance.playlist = null;
                // Clamped into the list. Example: "currentpos" 7 with 5 entries gives
                // min(max(7,0),4) = 4.
                currentIndex = Math.min(Math.max(intent.getIntExtra("currentpos", 0), 0), playlist.size() - 1);
                currentPath = (String) playlist.get(currentIndex);
            } else {
                currentPath = resolveIntentPath();
                playlist = new ArrayList();
                playlist.add(currentPath);
                currentIndex = 0;
            }
            resetSeekState();
            if (videoView != null) videoView.stopPlayer(true);
            SDpermissionReq();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every branch falls through to the superclass call, so the return value comes from it.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        if (item.getItemId() == android.R.id.home) {
            closeVideo();
        } else if (item.getItemId() == R.id.sel_sub_file) {
            showDialogForMode(CHOOSE_SUBTITLE);
        } else if (item.getItemId() == R.id.action_popup) {
            openPopupPlayer();
        } else if (item.getItemId() == R.id.action_send) {
            ArrayList arrayList = new ArrayList();
            arrayList.add(this.currentPath);
            VideoPlaylistHelper.shareMedia(this, arrayList, true);
        } else if (item.getItemId() == R.id.down_sub) {
            System.out.println();

            // Counts as online only when the active network has Wi-Fi, cellular or Ethernet
            // transport; other transports, no active network or an exception read as offline and
            // show a toast.
            boolean hasInternet = true;
            try {
                final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                final Network networkInfo = connMgr.getActiveNetwork();
                if (networkInfo == null) {
                    hasInternet = false;
                } else {
                    NetworkCapabilities networkCapabilities = connMgr.getNetworkCapabilities(networkInfo);
                    if (networkCapabilities == null ||
                            !(
                                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                            )) {
                        hasInternet = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hasInternet = false;
            }
            if (hasInternet) {
                String videoName = this.currentPath;
                DialogFragment subtitleDialog = new SubtitleDialog();
                // The search query is a static field set to the full video path before the dialog
                // is shown.
                SubtitleDialog.searchQuery = videoName;
                subtitleDialog.show(this.getSupportFragmentManager(), "subdwnld");
            } else {
                Toast.makeText(this, R.string.no_connetn, Toast.LENGTH_LONG).show();
            }
        } else if (item.getItemId() == R.id.playback_speed) {
            showDialogForMode(GO_BACK);
        } else if (item.getItemId() == R.id.delay_sub) {
            showDialogForMode(AUDIO_TRACK);
        } else if (item.getItemId() == R.id.video_menu_disablesub) {
            // The flag is inverted only if a subtitle view exists, and the view's visibility
            // follows the new value; the menu title is refreshed and running subtitle work is
            // stopped.
            if (videoView != null) {
                boolean wasDisabled = videoView.subtitlesEnabled;
                if (videoView.subtitleView != null) {
                    videoView.subtitlesEnabled = !wasDisabled;
                    videoView.subtitleView.setVisibility(wasDisabled ? View.INVISIBLE : View.VISIBLE);
                }

                invalidateOptionsMenu();

                if (subtitleTask != null) {
                    ExecutorService executor = (ScheduledExecutorService) subtitleTask.executor;
                    if (executor != null) {
                        executor.shutdownNow();
                    }
                }
                // turned on again: the subtitle is found and loaded again (message 56), as when the video opened
                if (videoView.subtitlesEnabled) {
                    handler.removeMessages(56);
                    handler.sendEmptyMessage(56);
                }
            }
        } else if (item.getItemId() == R.id.action_delete) {
            try {
                ArrayList arrayList = new ArrayList();
                // Passes a one-entry list with the current path to
                // app.util2.PermissionUtils.launchVideoPlayer; errors are logged.
                arrayList.add((String) playlist.get(currentIndex));
                app.util2.PermissionUtils.launchVideoPlayer(this, arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (item.getItemId() == R.id.action_queue) {
            try {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                ArrayList arrayList = this.playlist;
                int i = this.currentIndex;

                // Shows the playlist dialog with all paths and the current index, and hides the
                // controls behind it.
                VideoListDialog dialogFragment = new VideoListDialog();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("paths", arrayList);
                bundle.putInt("currentpos", i);
                dialogFragment.setArguments(bundle);

                dialogFragment.show(supportFragmentManager, "playlistfrag");

                hideControls(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (item.getItemId() == R.id.action_night) {
            // Toggles the night tint and sets the menu title to the action that would undo it.
            if (!nightMode) {
                nightMode = true;
                nightView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent30_black));
                item.setTitle(getString(R.string.night_mode_off));
                showOverlayMessage(R.string.night_mode_on);
            } else {
                nightMode = false;
                nightView.setBackgroundResource(0);
                item.setTitle(getString(R.string.night_mode_on));
                showOverlayMessage(R.string.night_mode_off);
            }
        } else if (item.getItemId() == R.id.video_menu_audio_track) {
            // Pauses playback while the track dialog is open, keeping the earlier state in
            // wasPlayingBeforeSwitch.
            DispatchListener[] trackOptions = null;
            try {
                wasPlayingBeforeSwitch = isPlaying;
                if (isPlaying) {
                    pausePlayback();
                }
                if (videoView != null) {
                    MediaPlayerHost player = videoView.mediaHost;
                    if (player != null) {
                        MediaPlayer.TrackInfo[] tracks = player.mediaPlayer.getTrackInfo();
                        if (tracks != null) {
                            trackOptions = new DispatchListener[tracks.length];
                            for (int i = 0; i < tracks.length; ++i) {
                                trackOptions[i] = new DispatchListener(0, tracks[i]);
                            }
                        }
                    }
                }
                ArrayList arrayList = new ArrayList<>();

                if (trackOptions != null) {
                    DispatchListener[] tracks = trackOptions;
                    int i = 0;
                    for (int count = tracks.length; i < count; ++i) {
                        DispatchListener track = tracks[i];
                        MediaPlayer.TrackInfo info = (MediaPlayer.TrackInfo) track.target;
                        // Type 2 is MEDIA_TRACK_TYPE_AUDIO; the index kept in each AudioTrackItem
                        // is the position in the full track list, the same index selectTrack
                        // expects.
                        if ((info == null ? 0 : info.getTrackType()) == 2) {
                            arrayList.add(new AudioTrackItem(i, track));
                        }
                    }
                }
                // Labels are the track language codes, "und" when a track has no info.
                String[] languages = new String[arrayList.size()];
                int selected = -1;
                int position = 0;
                int selectedTrack = -1;
                if (videoView != null && videoView.mediaHost != null) {
                    selectedTrack = videoView.mediaHost.mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
                }
                Iterator iterator = arrayList.iterator();
                while (iterator.hasNext()) {
                    AudioTrackItem trackItem = (AudioTrackItem) iterator.next();
                    // The track the player has selected is preselected; if none is, nothing is.
                    if (trackItem.index == selectedTrack) {
                        selected = position;
                    }
                    String lang = "und";
                    MediaPlayer.TrackInfo info = (MediaPlayer.TrackInfo) trackItem.track.target;
                    if (info != null) {
                        lang = info.getLanguage();
                    }
                    languages[position] = lang;
                    position++;
                }
                // The single-choice list uses MultiActionClickListener with the track items, and
                // DismissListener handles the dialog's dismissal; tapping outside cancels.
                AlertDialog.Builder builder = new AlertDialog.Builder(this).
                        setTitle(R.string.track_audio).setSingleChoiceItems
                                (languages, selected, new MultiActionClickListener((Object) this, arrayList, 4))
                        .setOnDismissListener(new DismissListener(this));
                AlertDialog dialog;
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);

                dialog.setOwnerActivity(this);
                dialog.show();

            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else if (item.getItemId() == R.id.repeat_one) {
            // Repeat one and repeat all toggle against each other through repeatMode, and the
            // neighbours are worked out again at once so the next and previous buttons follow.
            if (repeatMode != 1) {
                repeatMode = 1;
                item.setChecked(true);
                chooseNextTrack();
            } else {
                repeatMode = 0;
                item.setChecked(false);
                chooseNextTrack();
            }
        } else if (item.getItemId() == R.id.repeat_all) {
            if (repeatMode != 2) {
                repeatMode = 2;
                item.setChecked(true);
                chooseNextTrack();
            } else {
                repeatMode = 0;
                item.setChecked(false);
                chooseNextTrack();
            }
        } else if (item.getItemId() == R.id.shuffle) {
            // Turning shuffle off clears its history. chooseNextTrack can turn shuffle back off
            // for lists of two or fewer, so the check mark is set after it and shows the final
            // value.
            if (shuffleOn) shuffleHistory.clear();
            shuffleOn = !shuffleOn;
            chooseNextTrack();
            item.setChecked(shuffleOn);
        } else if (item.getItemId() == R.id.sleep) {

            // With no timer running, the sleep dialog opens; otherwise the alarm is cancelled and
            // MyApplication.sleepTime is cleared.
            if (MyApplication.sleepTime == null) {
                showDialogForMode(SLEEP_TIME);
            } else {
                item.setChecked(false);

                AlarmManager alarmManager = (AlarmManager) MyApplication.instance.getSystemService(Context.ALARM_SERVICE);
                Intent sleepIntentObj = new Intent("mp3.music.download.player.music.search.SleepIntent");
                // cancel removes an alarm whose PendingIntent matches this broadcast intent,
                // request code 0 and action included.
                PendingIntent pendingIntent = PendingIntent.getBroadcast
                        (MyApplication.instance, 0, sleepIntentObj, PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE);
                alarmManager.cancel(pendingIntent);
                MyApplication.sleepTime = null;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        paused = true;
        super.onPause();
    }

    /**
     * Hides the queue for lists under two entries and delete for web URL paths, and sets the
     * subtitle, sleep, repeat and shuffle items from the current state.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        try {
            if (playlist != null && playlist.size() < 2) {
                menu.findItem(R.id.action_queue).setVisible(false);
            }
            menu.findItem(R.id.video_menu_disablesub).setTitle(videoView.subtitlesEnabled ? R.string.disable : R.string.enable);
            try {
                // A null currentPath makes the matcher throw; the inner catch only logs it and the
                // rest of the menu is still set.
                if (Patterns.WEB_URL.matcher(currentPath).matches()) {
                    menu.findItem(R.id.action_delete).setVisible(false);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (MyApplication.sleepTime == null) {
                menu.findItem(R.id.sleep).setChecked(false);
            } else {
                menu.findItem(R.id.sleep).setChecked(true);
            }

            if (repeatMode == 1) {
                menu.findItem(R.id.repeat_one).setChecked(true);
                menu.findItem(R.id.repeat_all).setChecked(false);
            } else if (repeatMode == 2) {
                menu.findItem(R.id.repeat_one).setChecked(false);
                menu.findItem(R.id.repeat_all).setChecked(true);
            } else {
                menu.findItem(R.id.repeat_one).setChecked(false);
                menu.findItem(R.id.repeat_all).setChecked(false);
            }
            if (shuffleOn) {
                menu.findItem(R.id.shuffle).setChecked(true);
            } else {
                menu.findItem(R.id.shuffle).setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * Restores the view's saved state and, with a saved position, seeks 3000 ms past it, e.g.
     * 42000 resumes at 45000, then posts message 34 on the view's own handler after 500 ms.
     */
    @Override
    public final void onStart() {
        super.onStart();

        if (videoView != null) {
            if (videoView.restorePending) {
                videoView.restoreState();
                long savedPosition = videoView.savedPosition;
                if (savedPosition > 0) {
                    videoView.seekTo(savedPosition + 3000);
                    videoView.uiHandler.removeMessages(34);
                    videoView.uiHandler.sendEmptyMessageDelayed(34, 500);
                }
            }

            // resumeOnStart was taken in onStop, so playback restarts only if it was running then.
            if (videoView.resumeOnStart) {
                videoView.start();
            }
        }

        if (headsetReceiver != null) {
            registerReceiver(headsetReceiver, noisyFilter);
        }

        // Refreshes the previous and next buttons 300 ms after start.
        if (handler != null) {
            handler.removeMessages(Update_Prev_Next);
            handler.sendMessageDelayed(handler.obtainMessage(Update_Prev_Next), 300);
        }
    }

    /**
     * Position and play state are saved before pausePlayback changes them. onPause has already set
     * paused, so the banner request inside pausePlayback does nothing here.
     */
    @Override
    public final void onStop() {
        try {
            if (videoView != null) {
                if (videoView.mediaHost != null && videoView.isPlayable()) {
                    videoView.resumeOnStart = videoView.isPlaying();
                    videoView.savedPosition = videoView.mediaHost.getPosition();
                }
            }

            pausePlayback();
            hideControls(true);

            if (headsetReceiver != null) {
                unregisterReceiver(headsetReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Handles all screen touches: a right-side vertical swipe steps the volume, a left-side one
     * the brightness, a horizontal swipe of at least 1 cm seeks, and two fingers zoom the video.
     * gestureMode keeps one kind per touch; the result is true while a gesture mode is active.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (gestureListener == null) {
            gestureListener = new GestureHandler(2, this);
            gestureDetector = new GestureDetector(this, gestureListener);
        }

        // Screen metrics are read on every event, for the split lines, the edge zones and the xdpi
        // that converts pixels to centimetres.
        DisplayMetrics surfaceSize = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(surfaceSize);

        if (screenMinSize == 0) {
            screenMinSize = Math.min(surfaceSize.widthPixels, surfaceSize.heightPixels);
        }

        // Movement since the anchor; with no anchor (-1) it stays zero.
        float yChange = 0,
                xChanged = 0;
        if (touchStartX != -1 && touchStartY != -1) {
            yChange = event.getRawY() - touchStartY;
            xChanged = event.getRawX() - touchStartX;
        }
        // Float division: a zero horizontal change gives infinity, so a purely vertical move
        // counts as steep, and zero on both gives NaN, which fails every comparison.
        float slopeAbs = Math.abs(yChange / xChanged);

        // horizontal movement in centimetres
        float xChangeDps = xChanged / surfaceSize.xdpi * 2.54f;
        // The shared detector sees every event before the manual handling below.
        if (gestureDetector != null)

            gestureDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // A new touch resets the step to 5%, anchors the touch, saves the volume for a later
            // restore and clears the mode.
            case MotionEvent.ACTION_DOWN: {
                gestureStep = 0.05;
                touchStartY = event.getRawY();
                volumeBeforeGesture = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                gestureMode = 0;
                touchStartX = event.getRawX();
                gestureStartPosition = getPlaybackPosition();
                // touches starting at the screen edges do not adjust volume or brightness
                float edgeSize = surfaceSize.density * 24;
                // The edge zone is 24 dp, e.g. 72 px at density 3: the top 72 px set
                // topGestureActive; the bottom 72 px or the outer 36 px on either side set
                // bottomGestureActive, which also blocks swipe seeking.
                if (event.getRawY() < edgeSize) {
                    topGestureActive = true;
                }
                if (surfaceSize.heightPixels - event.getRawY() < edgeSize) {
                    bottomGestureActive = true;
                } else if (event.getRawX() < edgeSize / 2 ||
                        event.getRawX() > surfaceSize.widthPixels - edgeSize / 2)
                    bottomGestureActive = true;
                break;
            }

            // Lifting the finger restores ducked volume, applies a pending swipe seek and clears
            // the anchor and the second-finger flag.
            case MotionEvent.ACTION_UP:
                bottomGestureActive = false;
                topGestureActive = false;

                adjustMute(false);
                if (gestureMode == 3) {
                    seekByGesture(gestureStartPosition, xChangeDps, true);
                    gestureMode = 0;
                }
                touchStartX = -1;
                touchStartY = -1;
                volumeGestureActive = false;
                break;

            // A move steeper than 2:1 adjusts volume or brightness unless a seek is under way;
            // otherwise a long enough horizontal move seeks.
            case MotionEvent.ACTION_MOVE:
                if (volumeGestureActive) {
                    // ignored while more than one finger is down
                } else if (gestureMode != 3 && slopeAbs > 2f) {
                    // Example: with a 1080 px short side the first step needs 54 px of vertical
                    // travel and later steps about 10.8 px; shorter moves return without consuming
                    // the event.
                    if (Math.abs(yChange / screenMinSize) < gestureStep)
                        return false;

                    if (gestureStep == 0.05) {
                        gestureStep = 0.01;
                    }

                    // The anchor moves to this point, so each step is measured from the previous
                    // one.
                    touchStartY = event.getRawY();
                    touchStartX = event.getRawX();

                    // Adjust the volume if the touch is on the right side
                    if (!bottomGestureActive && !topGestureActive &&
                            (int) touchStartX > surfaceSize.widthPixels * 4 / 7) {
                        // Right of 4/7 of the width, outside the edge zones, and only when no
                        // other gesture owns the touch.
                        if (!screenLocked &&
                                (gestureMode == 0 || gestureMode == 1)) {

                            // Only the sign of delta is used: swiping up adds one step and swiping
                            // down removes one. A volume of 0 is first raised to 1, so the first
                            // step up from silence lands on 2.
                            float delta = -(yChange / screenMinSize * maxVolume);
                            if (currentVolume == 0) {
                                currentVolume = 1;
                            }
                            if (delta > 0.0f) {
                                currentVolume++;
                            } else {
                                currentVolume--;
                            }

                            // Kept within 0..maxVolume.
                            currentVolume = Math.max(0, Math.min(currentVolume, maxVolume));

                            int current;
                            if (currentVolume <= maxVolume) {
                                // If the first set is not applied, it is tried again with
                                // FLAG_REMOVE_SOUND_AND_VIBRATE; a SecurityException from either
                                // call is ignored.
                                if (currentVolume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) try {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != currentVolume) {
                                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                    }
                                } catch (SecurityException ignored) {
                                }
                                // Integer arithmetic scales the level to 0..15 for display, e.g.
                                // level 10 with a maximum of 25 shows 10 * 15 / 25 = 6.
                                current = Math.round(currentVolume * 15 / maxVolume);
                            } else {
                                current = Math.round(currentVolume * 15 / maxVolume);
                            }
                            gestureMode = 1;
                            String percent = " " + Integer.toString(current);

                            ViewUtils.setVisibility(View.VISIBLE, overlayInfoView2);
                            infoImage.setImageResource(R.drawable.volume);
                            percentText.setVisibility(View.VISIBLE);
                            percentText.setText(percent);


                            handler.removeMessages(fade_out_info);
                            handler.sendEmptyMessageDelayed(fade_out_info, 1000);
                        }

                        hideControls(true);
                    }
                    // Adjust the brightness if the touch is on the left side
                    if (!bottomGestureActive && !topGestureActive &&
                            (int) touchStartX < surfaceSize.widthPixels * 3 / 7) {
                        // Left of 3/7 of the width; the middle band between 3/7 and 4/7 changes
                        // neither volume nor brightness.
                        if (!screenLocked &&
                                (gestureMode == 0 || gestureMode == 2)) {
                            // On the first brightness swipe the window takes over the brightness:
                            // an unset value (-1) becomes 0.6 and is then replaced by the system
                            // setting scaled from 0..255, e.g. 128 gives about 0.50.
                            if (brightnessAuto) {
                                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                                float screenBrightness = layoutParams.screenBrightness;
                                if (screenBrightness == -1f) {
                                    screenBrightness = 0.6f;
                                }
                                if (screenBrightness == 0.6f) {
                                    try {
                                        screenBrightness =
                                                Settings.System.getInt(getContentResolver(), "screen_brightness") / 255f;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                layoutParams.screenBrightness = screenBrightness;
                                getWindow().setAttributes(layoutParams);
                                brightnessAuto = false;
                            }

                            gestureMode = 2;
                            // Example: swiping up 108 px on a 1080 px short side adds 0.1; the
                            // result is clamped to 0.01..1 and saved in "brightness_value".
                            float delta = -yChange / screenMinSize;
                            try {
                                float brightness = Math.min(Math.max(getWindow().getAttributes().screenBrightness + delta, 0.01f), 1f);
                                SharedPreferences.Editor editor = defaultPrefs.edit();
                                editor.putBoolean("save_brightness", true);
                                editor.putFloat("brightness_value", brightness);
                                editor.apply();
                                WindowManager.LayoutParams lp = getWindow().getAttributes();
                                lp.screenBrightness = brightness;
                                getWindow().setAttributes(lp);
                                int value2 = Math.round(brightness * 100);
                                String percent = " " + value2;
                                ViewUtils.setVisibility(View.VISIBLE, overlayInfoView2);
                                infoImage.setImageResource(R.drawable.ic_bright);
                                percentText.setVisibility(View.VISIBLE);
                                percentText.setText(percent);

                                handler.removeMessages(fade_out_info);
                                handler.sendEmptyMessageDelayed(fade_out_info, 1000);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        hideControls(true);
                    }
                }
                /* Detect the start of a position gesture */
                else if (!(Math.abs(xChangeDps) < 1.0f) && !bottomGestureActive) {

                    // Volume is ducked during the preview, and the seek is only shown here;
                    // ACTION_UP applies it.
                    adjustMute(true);
                    seekByGesture(gestureStartPosition, xChangeDps, false);
                    if (!controlsVisible) {
                        hideControls(true);
                    }
                }
                break;

            // handle pointer down, which means more than 1 touch event
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger cancels single-finger gestures for the rest of the touch and
                // turns on the zoom overlay.
                volumeGestureActive = true;
                gestureMode = 0;
                break;

            default:
                break;
        }

        // While locked, zoom is skipped and only the gesture result is returned.
        if (screenLocked) return gestureMode != 0;
        // pinch zoom of the video
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Each new touch or a finger leaving clears the zoom flags, so the checks below start
            // over.
            case MotionEvent.ACTION_DOWN:
                videoView.zoomReset = false;
                videoView.isPanning = false;
                videoView.zoomedOut = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                videoView.isScaling = true;
                break;
            case MotionEvent.ACTION_UP:
                videoView.isScaling = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                videoView.zoomReset = false;
                videoView.isPanning = false;
                videoView.zoomedOut = false;
                break;
        }

        // Within one gesture, going past 101% and then below 99% snaps the zoom back to normal
        // through resetZoom.
        if (!videoView.zoomReset) {
            int zoomPercent = videoView.getZoomPercent();
            if (zoomPercent > 101) {
                videoView.isPanning = true;
            } else if (zoomPercent < 99) {
                videoView.zoomedOut = true;
            }

            if (videoView.isPanning && videoView.zoomedOut) {
                videoView.zoomReset = true;
                videoView.resetZoom();
            } else if (videoView.isScaling) {
                // While scaling, the matrix starts from the last saved one and the scale detector
                // updates videoView.scale.
                videoView.matrix.set(videoView.savedMatrix);
                videoView.scaleDetector.onTouchEvent(event);

                if (event.getPointerCount() > 1) {
                    videoView.gestureDetector.onTouchEvent(event);

                    float[] values = new float[9];
                    videoView.matrix.getValues(values);
                    final float scaleX = values[Matrix.MSCALE_X] * videoView.scale;
                    final float scaleY = values[Matrix.MSCALE_Y] * videoView.scale;
                    // The extra scale is applied only while both axes stay between 0.25 and 5
                    // times, pivoting on the view's last point.
                    if (scaleX > 0.25f && scaleX < 5 && scaleY > 0.25f && scaleY < 5) {
                        videoView.matrix.postScale(videoView.scale, videoView.scale, videoView.lastPoint.x, videoView.lastPoint.y);
                    }
                }

                // The inverse matrix and the saved copy are kept in step with the matrix for the
                // view's drawing and the next event.
                videoView.matrix.invert(videoView.inverseMatrix);
                videoView.savedMatrix.set(videoView.matrix);
                videoView.invalidate();
            }
        }

        // With two fingers down the overlay shows the zoom, e.g. "150 %", and fades 1000 ms after
        // the last update.
        if (volumeGestureActive) {
            String percent = videoView.getZoomPercent() + " %";

            ViewUtils.setVisibility(View.VISIBLE, overlayInfoView2);
            infoImage.setImageDrawable(null);
            percentText.setVisibility(View.VISIBLE);
            percentText.setText(percent);


            handler.removeMessages(fade_out_info);
            handler.sendEmptyMessageDelayed(fade_out_info, 1000);
        }

        return gestureMode != 0;
    }

    /**
     * Shows the 10-second seek buttons only when the islandscape resource is true for the current
     * configuration.
     */
    public final void updateLandscapeButtons() {
        int SHADOW_COLOR = AppUtils.SHADOW_COLOR;
        if (this.getResources().getBoolean(R.bool.islandscape)) {
            this.rewindButton.setVisibility(View.VISIBLE);
            this.forwardButton.setVisibility(View.VISIBLE);
        } else {
            this.rewindButton.setVisibility(View.GONE);
            this.forwardButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fills nextIndex and previousIndex from currentIndex, repeatMode, shuffle state and history
     * without changing the current entry.
     */
    public final void chooseNextTrack() {
        nextIndex = -1;
        previousIndex = -1;

        int playlistSize = playlist.size();
        // Shuffle needs more than two entries; with two or fewer it is turned off here.
        shuffleOn &= playlistSize > 2;

        // Repeat one makes both neighbours the current entry, so next and previous replay it.
        if (repeatMode == 1) {
            nextIndex = currentIndex;
            previousIndex = currentIndex;
            return;
        }

        if (shuffleOn) {
            // The history top is the previous track; entries no longer inside the list, e.g. after
            // deletions, are removed until a valid one or an empty stack remains.
            if (!shuffleHistory.isEmpty()) {
                previousIndex = (Integer) shuffleHistory.peek();
                while (previousIndex < 0 || previousIndex >= playlist.size()) {
                    shuffleHistory.remove(shuffleHistory.size() - 1);
                    if (shuffleHistory.isEmpty()) {
                        previousIndex = -1;
                        break;
                    }
                    previousIndex = (Integer) shuffleHistory.peek();
                }
            }

            // Example: with 5 entries and 4 in the history every other entry has played. Without
            // repeat there is no next (-1); with repeat the history is cleared and the generator
            // reseeded for a new round.
            if (shuffleHistory.size() + 1 == playlistSize) {
                if (repeatMode == 0) {
                    nextIndex = -1;
                    return;
                }
                shuffleHistory.clear();
                randomGenerator = new Random(System.currentTimeMillis());
            }

            if (randomGenerator == null) {
                randomGenerator = new Random(System.currentTimeMillis());
            }

            // Draws until it finds an index that is neither the current one nor in the history.
            do {
                nextIndex = randomGenerator.nextInt(playlistSize);
            } while (nextIndex == currentIndex || shuffleHistory.contains(nextIndex));
        } else {
            // In list order, previous exists only after index 0, and past the end next wraps to 0
            // when a repeat mode is on or is -1 when it is off.
            if (currentIndex > 0) {
                previousIndex = currentIndex - 1;
            }

            if (currentIndex + 1 < playlistSize) {
                nextIndex = currentIndex + 1;
            } else if (repeatMode == 0) {
                nextIndex = -1;
            } else {
                nextIndex = 0;
            }
        }
    }

    /**
     * Shows the toolbar only when not immersive and not locked. Immersive mode adds full-screen
     * window and view flags; the navigation-bar flags are added only when
     * ImmersiveSupport.supported is true.
     */
    public final void applyImmersiveMode(boolean immersive) {
        if (!immersive && !screenLocked) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.INVISIBLE);
        }

        int navigationFlags;
        int baseFlags;
        if (!immersive && !screenLocked) {
            toolbar.setVisibility(View.VISIBLE);
            navigationFlags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            baseFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            boolean supported = ImmersiveSupport.supported;
            ((TelephonyManager) MyApplication.instance.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();
            navigationFlags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            baseFlags = View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        int flags = ImmersiveSupport.supported ? baseFlags | navigationFlags : baseFlags;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Maps a horizontal swipe of screenDxDps centimetres to a seek from startPosition. It does
     * nothing when locked, without a player, under 1 cm, or while the touch is already adjusting
     * volume or brightness. apply false only updates the seek bar and overlay; apply true also
     * seeks.
     */
    public final void seekByGesture(long startPosition, float screenDxDps, boolean apply) {
        if (screenLocked) return;
        if (videoView.mediaHost == null || Math.abs(screenDxDps) < 1f) return;
        if (!(gestureMode == 0 || gestureMode == 3)) return;

        if (controlsVisible) showControls(0);

        gestureMode = 3;
        long totalDuration = videoView.mediaHost.getDuration();
        float signum = Math.signum(screenDxDps);
        // Grows with the fourth power of the distance plus one second, with the swipe's sign.
        // Example: 4 cm gives (0.5^4 * 600000 + 1000) = 38500 ms; -2 cm gives about -3343 ms after
        // the int cast.
        int seekDelta = (int) ((Math.pow(screenDxDps / 8, 4) * 10 * 60 * 1000 + 1000) * signum);

        // Clamped so the target stays between 0 and the duration, e.g. a +38500 ms jump at 10 s
        // before the end becomes +10000 ms.
        if (seekDelta > 0 && seekDelta + startPosition > totalDuration) {
            seekDelta = (int) (totalDuration - startPosition);
        }
        if (seekDelta < 0 && seekDelta + startPosition < 0) {
            seekDelta = (int) (-startPosition);
        }
        long seekTarget = startPosition + seekDelta;

        if (videoView.mediaHost != null) {
            seekBar.setMax((int) videoView.mediaHost.getDuration());
            seekBar.setProgress((int) seekTarget);
        }
        // With an unknown duration (0 or less), no seek and no overlay happen.
        if (totalDuration > 0) {
            if (apply) updateSeekPosition(seekTarget, totalDuration);
            String position = AudioFormats.concat(TimeFormatter.formatDuration(seekTarget), " ");
            String difference = "[" + (seekDelta >= 0 ? "+" : "") +
                    TimeFormatter.formatDuration(seekDelta) +
                    "]";
            showOverlayTwoLines(position, difference);
        }
    }

    /**
     * Adds a fixed 10 s to the running total for the label and seeks by it. Presses inside
     * seekRelative's 200 ms throttle still raise the total but do not seek, so the label can run
     * ahead of the actual jump.
     */
    public final void fastForwardOrRewind(boolean forward) {
        int timeToSeek = 10000;
        String prefix;

        if (forward) {
            forwardSeekTotal += timeToSeek;
            prefix = "[+";
            forwardDoubleTapText.setText(prefix + TimeFormatter.formatDuration(forwardSeekTotal) + "]");
            seekRelative(timeToSeek);
        } else {
            rewindSeekTotal += timeToSeek;
            prefix = "[-";
            backwardDoubleTapText.setText(prefix + TimeFormatter.formatDuration(rewindSeekTotal) + "]");
            seekRelative(-timeToSeek);
        }

        ViewUtils.setVisibility(View.VISIBLE, forward ? forwardIcon : rewindIcon);
        ViewUtils.setVisibility(View.VISIBLE, forward ? forwardDoubleTapText : backwardDoubleTapText);

        // Message f_bwd follows 100 ms later and f_fwd 500 ms later, each replacing any queued
        // copy.
        handler.removeMessages(f_bwd);
        handler.sendMessageDelayed(handler.obtainMessage(f_bwd), 100);
        handler.removeMessages(f_fwd);
        handler.sendMessageDelayed(handler.obtainMessage(f_fwd), 500);
    }

    /**
     * Returns 0 with no view or player. While a seek is pending it returns the target, not the
     * player's report.
     */
    public final long getPlaybackPosition() {
        if (videoView == null) {
            return 0L;
        }
        MediaPlayerHost player = videoView.mediaHost;
        if (player == null) {
            return 0L;
        }
        long position = player.getPosition();
        // a pending seek is reported until the player has caught up with it
        if (pendingSeekPosition != -1L && pendingSeekDuration != -1L) {
            // Both branches clear the pending pair once the player reports a position past the
            // target. Example: at 10000 seeking to 40000, this returns 40000 while the player
            // still says 10000 and switches to the real position at 40100.
            if (pendingSeekDuration > pendingSeekPosition) {
                if (position <= pendingSeekDuration && position > pendingSeekPosition || position > pendingSeekDuration) {
                    pendingSeekPosition = -1L;
                    pendingSeekDuration = -1L;
                }
            } else if (position > pendingSeekPosition) {
                pendingSeekPosition = -1L;
                pendingSeekDuration = -1L;
            }
        }
        return pendingSeekPosition != -1L ? pendingSeekPosition : position;
    }

    /**
     * Sets finishing, saves progress with the final flag, frees the orientation to full sensor,
     * pauses and finishes; errors are logged.
     */
    public final void closeVideo() {
        try {
            finishing = true;
            if (videoView != null) videoView.saveProgress(currentPath, true);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            pausePlayback();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At the last index it finishes unless repeat-all is on; repeat-all resets the indices and the
     * shuffle history so playNextTrack starts from -1, which gives index 0 in list order. Any
     * other index simply advances.
     */
    public final void advanceOrFinish() {
        try {
            if (currentIndex == playlist.size() - 1) {
                if (repeatMode != 2) {
                    finish();
                    return;
                }
                currentIndex = -1;
                previousIndex = -1;
                nextIndex = -1;
                shuffleHistory = new Stack();
                playNextTrack();
                return;
            }

            playNextTrack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only acts when the controls are visible: it cancels the show and hide messages, saves focus
     * for showControls to restore, makes the controls invisible and enters immersive mode.
     */
    public final void hideControls(boolean immediate) {
        if (controlsVisible) {
            handler.removeMessages(1);
            handler.removeMessages(2);

            focusedViewBeforeHide = getCurrentFocus();

            // The fade-out plays only for a non-immediate hide while unlocked; the views are made
            // invisible right after, either way.
            if (!immediate && !screenLocked) {
                progressOverlay.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                playButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

                bottomShadow.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                topShadow.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

                if (muteButton != null)
                    muteButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                if (rotateButton != null)
                    rotateButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                if (nextButton != null)
                    nextButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                if (previousButton != null)
                    previousButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                if (sizeButton != null) {
                    sizeButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                }
                if (lockButton != null) {
                    lockButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                }
            }
            if (progressOverlay != null)
                progressOverlay.setVisibility(View.INVISIBLE);
            if (playButton != null)
                playButton.setVisibility(View.INVISIBLE);
            if (unlockButton != null) unlockButton.setVisibility(View.INVISIBLE);
            if (bottomShadow != null) bottomShadow.setVisibility(View.INVISIBLE);
            if (topShadow != null) topShadow.setVisibility(View.INVISIBLE);
            if (muteButton != null) ViewUtils.setVisibility(View.INVISIBLE, muteButton);
            if (rotateButton != null) ViewUtils.setVisibility(View.INVISIBLE, rotateButton);
            if (sizeButton != null) ViewUtils.setVisibility(View.INVISIBLE, sizeButton);
            if (lockButton != null) ViewUtils.setVisibility(View.INVISIBLE, lockButton);
            if (nextButton != null) ViewUtils.setVisibility(View.INVISIBLE, nextButton);
            if (previousButton != null) ViewUtils.setVisibility(View.INVISIBLE, previousButton);


            controlsVisible = false;
            applyImmersiveMode(true);
        }
    }

    /**
     * Loads a subtitle file into the shared SubtitleSync while a player exists, then shows the
     * subtitle menu entries again; errors are logged.
     */
    public final void attachSubtitle(String path) {
        try {
            int SHADOW_COLOR = AppUtils.SHADOW_COLOR;
            String subPath;
            if (path == null) {
                subPath = null;
            } else if (path.startsWith("file://")) {
                subPath = path.substring(7);
            } else {
                subPath = path;
            }

            // With no player host nothing is loaded; the SubtitleSync is created once and reused,
            // pointed at the current host each time.
            if (videoView != null && videoView.mediaHost != null) {
                if (subtitleTask == null) {
                    subtitleTask = new SubtitleSync(subtitleDisplay);
                }

                subtitleTask.player = videoView.mediaHost;

                ExecutorService executor = (ScheduledExecutorService) subtitleTask.executor;
                if (executor != null) {
                    executor.shutdownNow();
                }

                // The previous executor is shut down before background task 19 loads the new file,
                // so only one subtitle source drives the display.
                new BackgroundTask(19, subtitleTask).execute(new String[]{subPath});
                if (videoView != null) {
                    videoView.hideMenu = false;
                    invalidateOptionsMenu();
                }
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }

    }

}
