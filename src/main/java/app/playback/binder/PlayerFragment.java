/*
 * Drives the now-playing screen from the static MainActivity.playbackService. It reads track,
 * position, repeat, shuffle and play state from the service and sends seeks, skips and option
 * actions back to it. onViewCreated binds the views and listeners, and onStart and onResume pull
 * the current state. onStart also begins a main-looper loop in which updatePanel queues message 1
 * with the delay that refreshNow returns. Track and play-state changes arrive as EventBus strings
 * on the main thread. Seek-bar drags and the held previous button keep a pending target in
 * seekPosition, which refreshNow shows until it is cleared.
 */
package app.playback.binder;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.mediarouter.app.MediaRouteButton;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseFragment;
import app.callback.DispatchListener;
import app.media.MediaStoreUtils;
import app.playback.PlaybackSpeedDialog;
import app.ui.RepeatCallback;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.Activity_EditTag;
import mp3.music.download.player.music.search.activity.Activity_edit_albumart;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.extras.PlayPauseView;
import mp3.music.download.player.music.search.widgets.RepeatingImageButton;
import mp3.music.download.player.music.search.widgets.VerticalSeekBar;
import mp3.music.download.player.music.search.widgets.Vis;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;

/**
 * The now-playing screen of the sliding panel (ported from the old activity.Fragment_player).
 */
public class PlayerFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * Item ids of the options sheet, matched by the switch in onSheetItem; visualizerd through
     * speed run from 0 to 8 with no gaps.
     */
    public static final int visualizerd = 0;
    public static final int cutter = 1;
    public static final int timer = 2;
    public static final int edittag = 3;
    public static final int albumart = 4;
    public static final int sendop = 5;
    public static final int setasring = 6;
    public static final int detailsd = 7;
    public static final int speed = 8;
    /**
     * Preference key for the visualizer switch; every read of it defaults to true, so the
     * visualizer counts as on until the user turns it off.
     */
    private final String visualizerPrefKey = "is_visualzr";
    /**
     * Both flags are fixed when the instance is built and gate the disk animator in
     * updatePlayButton; whenever isApi14 is true, isApi11 is true as well.
     */
    private final boolean isApi14 = Build.VERSION.SDK_INT >= 14;
    private final boolean isApi11 = Build.VERSION.SDK_INT >= 11;
    private final View.OnClickListener prevClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            // Passes the current playing state to prev; with no service bound the tap does
            // nothing.
            if (MainActivity.playbackService != null) {
                try {
                    MainActivity.playbackService.prev(MainActivity.playbackService.isPlaying());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Same shape as the previous-track listener, except that a failure is dropped without being
     * logged.
     */
    private final View.OnClickListener nextClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            if (MainActivity.playbackService != null) {
                try {
                    MainActivity.playbackService.next(MainActivity.playbackService.isPlaying());
                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * Holding the previous button rewinds with acceleration. When repcnt is 0 the start position
     * is captured, and later calls measure from that base. Under 5 s held, delta = howlong*10, so
     * 2000 ms held rewinds 20000 ms. From 5 s on, delta = 50000 + (howlong-5000)*40, so 6000 ms
     * held rewinds 90000 ms. The two formulas meet at 50000, so the jump never goes backwards.
     * (Fast-forward is DispatchListener type 7.)
     */
    private final RepeatCallback prevRepeatListener = new RepeatCallback() {
        public final void onRepeat(RepeatingImageButton v, long howlong, int repcnt) {
            if (MainActivity.playbackService != null) {
                try {
                    if (repcnt == 0) {
                        seekBase = MainActivity.playbackService.getPosition();
                        lastSeekDelta = 0;
                    } else {
                        long delta;
                        if (howlong < 5000) {
                            delta = howlong * 10;
                        } else {
                            delta = 50000 + ((howlong - 5000) * 40);
                        }

                        long newpos = seekBase - delta;
                        // When the rewind passes the start of the track, the service steps to the
                        // previous track and the duration it then reports is added to both base
                        // and target, so the rewind carries on from that track's end. Example:
                        // seekBase 10000 and delta 20000 give newpos -10000; with a 180000 ms
                        // previous track, newpos becomes 170000 and seekBase 190000.
                        if (newpos < 0) {
                            MainActivity.playbackService.prev(true);
                            long duration = MainActivity.playbackService.getTrackDuration();
                            seekBase += duration;
                            newpos += duration;
                        }
                        // lastSeekDelta holds the last delta that was actually sought. A real
                        // seek only happens once the delta has grown by more than 250 ms. A
                        // negative repcnt always forces the seek.
                        if (((delta - lastSeekDelta) > 250) || repcnt < 0) {
                            MainActivity.playbackService.seek(newpos);
                            lastSeekDelta = delta;
                        }
                        // While the button is still repeating, the target is kept as pending so
                        // refreshNow shows it instead of the service position. A negative
                        // repcnt clears it.
                        if (repcnt >= 0) {
                            seekPosition = newpos;
                        } else {
                            seekPosition = -1;
                        }
                        // Repaints time and progress at once instead of waiting for the next loop
                        // tick.
                        refreshNow();
                    }
                } catch (RemoteException ex) {
                }
            }
        }
    };
    /**
     * what 1 drives the self-rescheduling progress loop, what 2 removes this fragment, and what 19
     * hides the volume bar (MessageHandler kind 1).
     */
    public final MessageHandler handler = new MessageHandler(this, Looper.getMainLooper(), 1);
    /**
     * Opened from "my_pref" in onViewCreated and null before that; every visualizer path checks it
     * before reading.
     */
    SharedPreferences preferences;
    /**
     * Set by setupVisualizer from the layout and cleared by releaseVisualizer; null means no
     * effect is attached.
     */
    public Vis visualizer;
    /**
     * Elapsed-realtime stamp of the last seek sent by throttledSeek; it is zeroed when a drag
     * starts and stops so the next call seeks at once.
     */
    private long lastSeekTime;
    public long lastSeekDelta;
    /** The volume bar, shown by the speaker button and hidden again 2 s after the last change. */
    public VerticalSeekBar overlayView;
    /**
     * Shown while the cast link is not connected and hidden once it is, as driven by
     * onMessageEvent.
     */
    private ProgressBar castProgressBar;

    /**
     * The options sheet's actions (PlayerClickListener builds the sheet; ConfigHolder kind 10
     * routes a tap here by item id, then closes the sheet).
     */
    public void onSheetItem(int id) {
                    // Ids outside 0 to 8 match no case and do nothing.
                    switch (id) {
                        case visualizerd:
                            if (preferences != null) {
                                // Without the recording permission the preference is left
                                // unchanged and only a request is made; SDandRecPermissionReq then
                                // tries setupVisualizer once the permission is granted.
                                if (hasRECPermission()) {
                                    // Flips the stored switch and applies it at once: turning it
                                    // off releases the effect, turning it on builds it.
                                    if (preferences.getBoolean(visualizerPrefKey, true)) {
                                        preferences.edit().putBoolean(visualizerPrefKey, false).apply();
                                        releaseVisualizer();
                                        Toast.makeText(getActivity(), R.string.vislzr_disab, Toast.LENGTH_SHORT).show();
                                    } else {
                                        preferences.edit().putBoolean(visualizerPrefKey, true).apply();
                                        setupVisualizer();
                                        Toast.makeText(getActivity(), R.string.vislzr_enabled, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    reqRecPermission();
                                }
                            }
                            break;
                        case cutter:
                            try {
                                MediaStoreUtils.openAudioEditor(getActivity(), MainActivity.playbackService.getAudioId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case timer:
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            TimerPickerDialog editNameDialogFragment = new TimerPickerDialog();
                            editNameDialogFragment.show(fragmentManager, "");
                            break;
                        case edittag:
                            if (MainActivity.playbackService != null) {
                                try {
                                    // The editor receives a one-element array under "items" that
                                    // holds only the current track's audio id.
                                    long[] list = new long[1];
                                    list[0] = MainActivity.playbackService.getAudioId();
                                    Bundle bundle = new Bundle();
                                    bundle.putLongArray("items", list);
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), Activity_EditTag.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case albumart:
                            if (MainActivity.playbackService != null) {
                                try {
                                    long[] list = new long[1];
                                    list[0] = MainActivity.playbackService.getAudioId();
                                    Bundle bundle = new Bundle();
                                    bundle.putLongArray("items", list);
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), Activity_edit_albumart.class);
                                    intent.putExtras(bundle);
                                    // Started from the activity with request code 112, so the
                                    // result goes to the activity's onActivityResult, not to this
                                    // fragment.
                                    getActivity().startActivityForResult(intent, 112);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case sendop:
                            if (MainActivity.playbackService != null) {
                                try {
                                    long[] list = new long[1];
                                    list[0] = MainActivity.playbackService.getAudioId();
                                    // Shares only the current track, passed as a one-element id
                                    // list.
                                    MediaStoreUtils.shareTracks(getActivity(), list);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case setasring:
                            if (MainActivity.playbackService != null) {
                                try {
                                    MediaStoreUtils.setRingtone(getActivity(), MainActivity.playbackService.getAudioId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case detailsd:
                            if (MainActivity.playbackService != null) {
                                try {
                                    MediaStoreUtils.showFileInfo(getActivity(), MainActivity.playbackService.getAudioId(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                            break;
                        case speed:
                            new PlaybackSpeedDialog().show(getActivity().getSupportFragmentManager(), "");
                            break;
                    }
    }
    /**
     * Created lazily in updatePlayButton and then reused, so on API 19 and up a pause and resume
     * keep the disk's angle.
     */
    private ObjectAnimator diskRotationAnimator;
    private ImageView diskImage;
    private ImageView knobImage;
    private ImageView albumArt;
    private boolean isInitialized = false;
    private long lastAlbumId = -2;
    /** Set between onStop and onStart: no refresh is queued and the volume bar is left alone. */
    public boolean hidden;
    private TextView currentTime;
    private TextView totalTime;
    private TextView artistName;
    private TextView trackName;
    /**
     * A single toast reused by showMessage, so a new message replaces the shown text instead of
     * creating another toast.
     */
    private Toast toast;
    private TextView counterText;
    private SeekBar progressSeekBar;
    private ImageButton shuffleButton;
    private ImageButton repeatButton;
    private PlayPauseView playPauseView;
    /**
     * Length of the current track in ms, taken from the service in updateTrackInfo. refreshNow and
     * onProgressChanged scale the per-mille seek bar with it, and a value of 0 makes refreshNow
     * show "--:--".
     */
    private long trackDuration;
    /**
     * Position the held rewind measures from, captured when repcnt is 0.
     */
    public long seekBase;
    /**
     * Pending seek target in ms that refreshNow shows in place of the service position; -1 means
     * there is none.
     */
    public long seekPosition = -1;
    /**
     * True while the user drags the seek bar; refreshNow then leaves the bar's progress alone and
     * throttledSeek keeps the pending target.
     */
    private boolean isTracking = false;
    public AudioManager audioManager = null;
    /**
     * Whether the knob's clockwise animation has been started for the current stretch of playback.
     */
    private boolean isKnobRotating = false;

    public PlayerFragment() {
    }

    /**
     * Sends seekPosition to the service at most once per 800 ms, or once per 200 ms when fast is
     * set. Example: with fast false and the last seek 500 ms ago, nothing is sent. After a send
     * outside a drag, the display is refreshed and the pending target cleared; during a drag the
     * target stays so refreshNow keeps showing it.
     */
    private void throttledSeek(boolean fast) {
        long now = SystemClock.elapsedRealtime();
        if ((now - lastSeekTime) > (fast ? 200 : 800)) {
            lastSeekTime = now;
            try {
                MainActivity.playbackService.seek(seekPosition);
            } catch (Exception ignored) {
            }
            if (!isTracking) {
                refreshNow();
                seekPosition = -1;
            }
        }
    }

    /**
     * The first call creates the toast with empty text, and the resource text is set just before
     * it is shown.
     */
    public void showMessage(int resid) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        }
        toast.setText(resid);
        toast.show();
    }

    private void setCastProgressVisible(boolean isVisible) {
        if (castProgressBar != null) {
            if (isVisible) {
                castProgressBar.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the bar's layout space, so the views around it do not shift.
                castProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Attaches the visualizer to the service's audio session only when the preference is on, the
     * recording permission is held, no visualizer exists yet and the service is bound. Any failed
     * check leaves it unset, so a later call can try again. Throwable is caught as well, so errors
     * from setting up the effect are logged instead of propagating.
     */
    final void setupVisualizer() {
        try {
            if (preferences != null) {
                if (preferences.getBoolean(visualizerPrefKey, true)) {
                    if (hasRECPermission()) {
                        if (visualizer == null) {
                            if (MainActivity.playbackService != null) {
                                try {
                                    // getView() is null before the view exists or after it is
                                    // gone; the inner catch logs that case.
                                    visualizer = getView().findViewById(R.id.visualizer);
                                    if (visualizer != null) {
                                        visualizer.setVisibility(View.VISIBLE);
                                        visualizer.setupVisualizerFx(MainActivity.playbackService.getAudioSessionId());
                                    }
                                } catch (Exception x) {
                                    x.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Runs only while the permission is still held; clearing the reference lets setupVisualizer
     * look up the view and attach again later.
     */
    final void releaseVisualizer() {
        if (visualizer != null && hasRECPermission()) {
            visualizer.setVisibility(View.INVISIBLE);
            visualizer.releaseVisualizerFx();
            visualizer = null;
        }
    }

    /**
     * Maps the service's repeat mode to an icon: 2 gives repeat-on, 1 gives repeat-one and any
     * other value the plain icon.
     */
    public void updateRepeatButton() {
        if (MainActivity.playbackService != null) {
            try {
                switch (MainActivity.playbackService.getRepeatMode()) {
                    case 2:
                        repeatButton.setImageResource(R.drawable.ic_repeat_on);
                        break;
                    case 1:
                        repeatButton.setImageResource(R.drawable.ic_repeatone);
                        break;
                    default:
                        repeatButton.setImageResource(R.drawable.ic_repeat);
                        break;
                }
            } catch (RemoteException ex) {
            }
        }
    }

    /**
     * Only mode 0 shows the plain shuffle icon; 2 and every other value show it as on.
     */
    public void updateShuffleButton() {
        if (MainActivity.playbackService != null) {
            try {
                switch (MainActivity.playbackService.getShuffleMode()) {
                    case 2:
                        shuffleButton.setImageResource(R.drawable.ic_shuffle_on);
                        break;
                    case 0:
                        shuffleButton.setImageResource(R.drawable.ic_shuffle);
                        break;
                    default:
                        shuffleButton.setImageResource(R.drawable.ic_shuffle_on);
                        break;
                }
            } catch (RemoteException ex) {
            }
        }
    }

    /**
     * Paints the elapsed time and the seek-bar progress, then returns the delay in ms before the
     * next refresh. Progress is per mille, so pos 61300 ms of a 200000 ms track gives 306. While
     * playing, the delay first aims at the next whole second (700 ms at pos 61300). It then drops
     * to one bar pixel's worth of track time when that is shorter, with a floor of 20 ms. For
     * example, a 400 px bar gives 200000/400 = 500.
     */
    public long refreshNow() {
        long remaining = 1000;
        if (MainActivity.playbackService != null) {
            try {
                // A pending target from a drag or a held rewind takes precedence over the service
                // position.
                long pos = seekPosition < 0 ? MainActivity.playbackService.getPosition() : seekPosition;
                if ((pos >= 0) && (trackDuration > 0)) {

                    currentTime.setText(MediaStoreUtils.formatDuration(getActivity(), pos / 1000));
                    // pos*1000 is computed as a long, so long tracks do not overflow before the
                    // division.
                    int progress = (int) ((pos * 1000) / trackDuration);
                    if (!isTracking) {
                        progressSeekBar.setProgress(progress);
                    }

                    if (!MainActivity.playbackService.isPlaying()) {
                        // Outside a drag each paused call flips the label's visibility, and at 500
                        // ms per call the time blinks once a second; during a drag it stays shown.
                        if (!isTracking) {
                            int vis = currentTime.getVisibility();
                            currentTime.setVisibility(vis == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                        } else {
                            currentTime.setVisibility(View.VISIBLE);
                        }
                        return 500;
                    } else {
                        currentTime.setVisibility(View.VISIBLE);
                    }

                } else {
                    currentTime.setText("--:--");
                    if (!isTracking) {
                        progressSeekBar.setProgress(1000);
                    }
                }
                remaining = 1000 - (pos % 1000);
                int width = progressSeekBar.getWidth();
                // Before layout the bar width is 0, so 320 is used to keep the division defined.
                if (width == 0) {
                    width = 320;
                }
                long smoothrefreshtime = trackDuration / width;
                if (smoothrefreshtime <= remaining) {
                    // The 20 ms floor also applies when trackDuration is 0, since the per-pixel
                    // time is then 0.
                    if (smoothrefreshtime < 20) {
                        remaining = 20;
                    } else {
                        remaining = smoothrefreshtime;
                    }
                }

            } catch (Exception ex) {
                // A failure from the service or the views falls back to a half-second retry.
                remaining = 500;
            }
        }
        return remaining;
    }

    /**
     * Switches the effect and its visibility on or off, but only when a visualizer, an activity,
     * the preference and the permission are all present. It holds the visualizer's monitor while
     * it changes the effect.
     */
    public void EnableVisualizer(boolean enable) {
        if (visualizer != null) {
            if (getActivity() != null) {
                synchronized (visualizer) {
                    if (preferences != null) {
                        if (preferences.getBoolean(visualizerPrefKey, true)) {
                            if (hasRECPermission()) {
                                visualizer.setEnabled(enable);
                                visualizer.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * EasyPermissions calls this once the permissions for request code 124 are granted, so the
     * visualizer is set up without another tap.
     */
    @AfterPermissionGranted(124)
    public void SDandRecPermissionReq() {
        setupVisualizer();
    }

    /**
     * The old player's licence check: the app counts as genuine only when the Play Store installed
     * it. When it fails, the disk and the album art are not shown. Nothing here passes it.
     */
    static boolean isapplegit(Context context) {
        try {
            return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot false, the fragment manager adds the view to the container itself.
        return inflater.inflate(R.layout.audio_player, container, false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the audio effect together with the view, so a recreated view attaches a fresh
        // effect through setupVisualizer.
        releaseVisualizer();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (event != null) {
            if (event.equals("com.android.music.metachanged_aby")) {
                updateTrackInfo();
                updatePlayButton();
                // The panel is made before the service is bound: the visualizer starts with the first song.
                setupVisualizer();
                // A 1 ms delay restarts the refresh loop at once, unless hidden is set, and
                // replaces any tick already queued.
                updatePanel(1);
            } else if (event.equals("com.android.music.playstatechanged_aby")) {
                updatePlayButton();
            } else if (event.equals("com.android.music.castupdateconnected")) {
                setCastProgressVisible(false);
            } else if (event.equals("com.android.music.castupdatenotconnected")) {
                setCastProgressVisible(true);
            }
        }
    }

    @Override
    public void onPause() {
        // The effect is switched off while the screen is paused and switched back on in onResume.
        EnableVisualizer(false);
        super.onPause();
    }

    /**
     * Only drags by the user seek. Example: progress 250 of a 240000 ms track gives seekPosition
     * 60000, and formatDuration receives 60 seconds for the label.
     */
    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (fromuser && MainActivity.playbackService != null) {
            seekPosition = (progress * trackDuration) / 1000;
            if ((seekPosition >= 0) && (trackDuration > 0)) {
                currentTime.setText(MediaStoreUtils.formatDuration(getActivity(), seekPosition / 1000));
            }
            // Dragging is throttled to one seek per 800 ms; onStopTrackingTouch sends the last
            // position.
            throttledSeek(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recovers the service from the bound connection if the static reference was lost.
        if (MainActivity.playbackService == null) {
            MainActivity.playbackService = MediaStoreUtils.playbackService;
        }
        // Pulls the state of every control, so changes made while the screen was paused show up.
        updateTrackInfo();
        updatePlayButton();
        updateRepeatButton();
        updateShuffleButton();
        EnableVisualizer(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // hidden must be cleared before updatePanel, or the refresh loop would not start.
        hidden = false;
        // Runs before refreshNow so the first refresh scales with the current track's duration.
        updateTrackInfo();
        long next = refreshNow();
        updatePanel(next);
    }

    public void onStartTrackingTouch(SeekBar bar) {
        // Zeroing the stamp lets the first move of the drag seek at once.
        lastSeekTime = 0;
        isTracking = true;
    }

    @Override
    public void onStop() {
        hidden = true;
        // Stops the refresh loop. The volume-hide message may still fire, and it checks hidden
        // itself.
        handler.removeMessages(1);
        super.onStop();
    }

    /**
     * Flushes the last drag position at once, then returns the display to the
     * service position.
     */
    public void onStopTrackingTouch(SeekBar bar) {
        // Zeroing the stamp lets the flush skip the throttle. isTracking is still true during that
        // call, so throttledSeek does not clear seekPosition itself; the next two lines do.
        lastSeekTime = 0;
        throttledSeek(true);
        seekPosition = -1;
        isTracking = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be read before setupVisualizer at the end of this method, which needs it.
        preferences = getActivity().getSharedPreferences("my_pref", Context.MODE_PRIVATE);
        castProgressBar = (ProgressBar) getView().findViewById(R.id.progressBarcast);
        CastButtonFactory.setUpMediaRouteButton(getActivity().getApplicationContext(), (MediaRouteButton) view.findViewById(R.id.media_route_button));
        diskImage = view.findViewById(R.id.imageView_disk);
        knobImage = view.findViewById(R.id.imageView_knob);
        diskImage.setOnTouchListener(new ConsumeTouchListener());
        currentTime = view.findViewById(R.id.currenttime);
        totalTime = view.findViewById(R.id.totaltime);
        albumArt = view.findViewById(R.id.album);
        artistName = view.findViewById(R.id.artistname);
        trackName = view.findViewById(R.id.albumname);
        // When isapplegit returns false, the disk and album art view references are dropped.
        if (!isapplegit(getActivity())) {
            diskImage = null;
            albumArt = null;
        }

        progressSeekBar = (SeekBar) getView().findViewById(android.R.id.progress);
        progressSeekBar.setOnSeekBarChangeListener(this);
        // Per-mille scale shared with refreshNow and onProgressChanged.
        progressSeekBar.setMax(1000);
        counterText = view.findViewById(R.id.txt_counter);
        ImageView speakerImage = view.findViewById(R.id.btn_speaker);
        speakerImage.setOnClickListener(new PlayerClickListener(this, 0));
        overlayView = view.findViewById(R.id.volumecontrol);
        overlayView.setOnSeekBarChangeListener(new SliderChangeListener(0, this));
        ImageView menuimage = view.findViewById(R.id.menu_player);
        menuimage.setOnClickListener(new PlayerClickListener(this, 4));
        RepeatingImageButton repeatingImageButton = view.findViewById(R.id.prev);
        repeatingImageButton.setOnClickListener(prevClickListener);
        repeatingImageButton.setRepeatListener(prevRepeatListener, 260);
        playPauseView = view.findViewById(R.id.pause);
        // Focus starts on play/pause, so key or remote input lands there first.
        playPauseView.requestFocus();
        playPauseView.setOnClickListener(new PlayerClickListener(this, 3));
        RepeatingImageButton repeatingImageButton1 = (RepeatingImageButton) view.findViewById(R.id.next);
        repeatingImageButton1.setOnClickListener(nextClickListener);
        repeatingImageButton1.setRepeatListener(new DispatchListener(7, this), 260);
        shuffleButton = view.findViewById(R.id.shuffle);
        shuffleButton.setOnClickListener(new PlayerClickListener(this, 1));
        repeatButton = view.findViewById(R.id.repeat);
        repeatButton.setOnClickListener(new PlayerClickListener(this, 2));

        try {
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            // The volume bar's range and starting point follow the music stream: its max is that
            // stream's top step and its progress the stream's current step.
            overlayView.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            overlayView.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // Tries the visualizer now; if the service is not bound yet, the metachanged event tries
        // again.
        setupVisualizer();

    }

    /**
     * Only one refresh message is kept queued. Once onStop has set hidden, no new ticks are
     * scheduled.
     */
    public void updatePanel(long delay) {
        if (!hidden) {
            // The message is obtained before removeMessages, which clears only queued messages, so
            // this new one survives and becomes the single queued tick.
            Message msg = handler.obtainMessage(1);
            handler.removeMessages(1);
            handler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Reloads the art for the service's album id on every call, without the lastAlbumId check of
     * updateTrackInfo, and does nothing when the art view was dropped.
     */
    public void refresh_art() {
        if (MainActivity.playbackService != null && albumArt != null) {
            try {
                ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/" + MainActivity.playbackService.getAlbumId(), albumArt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Syncs the play/pause icon, the disk spin and the knob with the service's playing state. If
     * reading the state for the icon fails, the method returns before touching either animation.
     */
    public void updatePlayButton() {
        try {
            if (MainActivity.playbackService != null && MainActivity.playbackService.isPlaying()) {
                playPauseView.setPause();
            } else {
                playPauseView.setPlay();
            }
        } catch (Exception ex) {
            return;
        }
        try {
            // Without the disk (dropped when isapplegit fails) there is nothing to turn.
            if (diskImage != null && MainActivity.playbackService != null && MainActivity.playbackService.isPlaying()) {
                // Built once as a linear 0 to 360 degree turn every 5 s, repeated without end.
                if (diskRotationAnimator == null && isApi11) {
                    diskRotationAnimator = ObjectAnimator.ofFloat(diskImage, "rotation", 0.0f, 360f);
                    diskRotationAnimator.setInterpolator(new LinearInterpolator());
                    diskRotationAnimator.setDuration(5000L);
                    diskRotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    diskRotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
                }

                if (isApi14) {
                    // From API 19 on, a started animator resumes from its paused angle; otherwise
                    // start() turns it from 0 again.
                    if (diskRotationAnimator.isStarted() && Build.VERSION.SDK_INT >= 19) {
                        diskRotationAnimator.resume();
                    } else {
                        diskRotationAnimator.start();
                    }
                } else if (isApi11) {
                    diskRotationAnimator.start();
                }

            } else {
                if (diskRotationAnimator != null) {
                    // Below API 19 there is no pause, so end() stops the animator instead.
                    if (Build.VERSION.SDK_INT >= 19) {
                        diskRotationAnimator.pause();
                    } else {
                        diskRotationAnimator.end();
                    }
                }
            }
        } catch (Exception ex) {
        }

        try {
            if (MainActivity.playbackService != null && MainActivity.playbackService.isPlaying()) {
                // The flag keeps repeated calls during playback from restarting the clockwise
                // animation.
                if (!isKnobRotating) {
                    Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_clock);
                    knobImage.startAnimation(a);
                    isKnobRotating = true;
                }
            } else {
                if (isKnobRotating) {
                    Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_clock);
                    knobImage.startAnimation(a);
                    isKnobRotating = false;
                }

                // Each call while not playing starts the anticlockwise animation, which replaces
                // whatever animation the knob had.
                Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anty_clock);
                knobImage.startAnimation(a);
            }
        } catch (Exception ex) {
        }
    }

    public void updateTrackInfo() {
        if (MainActivity.playbackService != null) {
            try {
                String path = MainActivity.playbackService.getPath();
                // No path means nothing is loaded: nothing to show yet. The fragment stays, as
                // MainActivity puts it into the panel once, at the start.
                if (path == null) {
                    return;
                }

                String artist;
                String album;
                long albumId;
                if (MainActivity.playbackService.getAudioId() >= 0 || !path.toLowerCase().startsWith("http://")) {
                    ((View) artistName.getParent()).setVisibility(View.VISIBLE);
                    ((View) trackName.getParent()).setVisibility(View.VISIBLE);
                    if (albumArt != null) albumArt.setVisibility(View.VISIBLE);
                    artist = MainActivity.playbackService.getArtistName();
                    if (MediaStore.UNKNOWN_STRING.equals(artist))
                        artist = getString(R.string.unk_artist);
                    artistName.setText(artist);
                    album = MainActivity.playbackService.getAlbumName();
                    albumId = MainActivity.playbackService.getAlbumId();
                    if (MediaStore.UNKNOWN_STRING.equals(album)) {
                        album = getString(R.string.unk_album);
                        // Using -1 for every unknown album means moving between such tracks does
                        // not reload the art.
                        albumId = -1;
                    }
                    // The service index starts at zero, so index 0 of a 12-track queue shows
                    // "1/12".
                    counterText.setText((MainActivity.playbackService.getCurrentIndex() + 1) + "/" + MainActivity.playbackService.getQueueSize());
                    trackName.setText(MainActivity.playbackService.getTrackName());

                    // lastAlbumId starts at -2 because -1 is a real value here (unknown album).
                    // This makes the first call always load art; later calls reload only when the
                    // album changes. Without the art view (isapplegit false) nothing is loaded.
                    if (lastAlbumId != albumId && albumArt != null) {
                        ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/" + albumId, albumArt);
                        lastAlbumId = albumId;
                    }
                } else {
                    ((View) artistName.getParent()).setVisibility(View.INVISIBLE);
                    ((View) trackName.getParent()).setVisibility(View.INVISIBLE);
                    artist = album = null;
                    if (albumArt != null) albumArt.setVisibility(View.GONE);
                }
                // Read in both branches, so streams also get a duration for refreshNow;
                // formatDuration is given whole seconds.
                trackDuration = MainActivity.playbackService.getTrackDuration();
                totalTime.setText(MediaStoreUtils.formatDuration(getActivity(), trackDuration / 1000));
            } catch (Exception ex) {
                // Failures are logged and leave whatever was already set.
                ex.printStackTrace();
            }
        }
    }
}
