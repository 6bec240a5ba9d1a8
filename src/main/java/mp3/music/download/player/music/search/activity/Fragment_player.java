package mp3.music.download.player.music.search.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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

import fm.jiecao.jcvideoplayer_lib.wid.RepeatingImageButton;
import fm.jiecao.jcvideoplayer_lib.wid.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

import mp3.music.download.player.music.search.MusicUtils;
import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.abyutils;
import mp3.music.download.player.music.search.adapter.botomSheetAdapter;
import mp3.music.download.player.music.search.botomenu.bottomSheetItem;
import mp3.music.download.player.music.search.extras.PlayPauseView;
import mp3.music.download.player.music.search.sakalam.PermissionFragWithEventBus;
import mp3.music.download.player.music.search.widgets.Vis;

import nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;

public class Fragment_player extends PermissionFragWithEventBus implements SeekBar.OnSeekBarChangeListener {
    public static final int visualizerd = 0;
    public static final int cutter = 1;
    public static final int timer = 2;
    public static final int edittag = 3;
    public static final int albumart = 4;
    public static final int sendop = 5;
    public static final int setasring = 6;
    public static final int detailsd = 7;
    private final String visualizerPrefKey = "is_visualzr";
    private final View.OnTouchListener consumeTouchListener = new View.OnTouchListener() {
        public final boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    private final boolean isApi14 = Build.VERSION.SDK_INT >= 14;
    private final boolean isApi11 = Build.VERSION.SDK_INT >= 11;
    private final View.OnClickListener prevClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            if (MainActivity.mService != null) {
                try {
                    MainActivity.mService.prev(MainActivity.mService.isPlaying());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private final View.OnClickListener nextClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            if (MainActivity.mService != null) {
                try {
                    MainActivity.mService.next(MainActivity.mService.isPlaying());
                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * Turning shuffle on while repeat is 1 (current track) switches repeat to 2 (all). Shuffle
     * modes 1 and 2 are both treated as on and turn it off.
     */
    private final View.OnClickListener shuffleClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            if (MainActivity.mService != null) {
                try {
                    int shuffle = MainActivity.mService.getShuffleMode();
                    if (shuffle == 0) {
                        MainActivity.mService.setShuffleMode(1);
                        if (MainActivity.mService.getRepeatMode() == 1) {
                            MainActivity.mService.setRepeatMode(2);
                            updateRepeatIcon();
                        }
                        showToast(R.string.shuffle_on);
                    } else if (shuffle == 1 || shuffle == 2) {
                        MainActivity.mService.setShuffleMode(0);
                        showToast(R.string.shuffle_off);
                    }
                    updateShuffleIcon();
                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * Repeat cycles 0 → 2 → 1 → 0. Choosing 1 turns shuffle off, so these two buttons never leave
     * shuffle on together with repeat 1.
     */
    private final View.OnClickListener repeatClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            if (MainActivity.mService != null) {
                try {
                    int mode = MainActivity.mService.getRepeatMode();
                    if (mode == 0) {
                        MainActivity.mService.setRepeatMode(2);
                        showToast(R.string.repeat_all);
                    } else if (mode == 2) {
                        MainActivity.mService.setRepeatMode(1);
                        if (MainActivity.mService.getShuffleMode() != 0) {
                            MainActivity.mService.setShuffleMode(0);
                            updateShuffleIcon();
                        }
                        showToast(R.string.repeat_current);
                    } else {
                        MainActivity.mService.setRepeatMode(0);
                        showToast(R.string.repeat_off);
                    }
                    updateRepeatIcon();
                } catch (RemoteException ex) {
                }
            }
        }
    };
    private final View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            try {
                if (MainActivity.mService != null) {
                    if (MainActivity.mService.isPlaying()) {
                        MainActivity.mService.pause();
                    } else {
                        MainActivity.mService.play();
                    }
                    refreshProgress();
                }
            } catch (RemoteException ex) {
            }
        }
    };
    /**
     * Holding the previous button rewinds with acceleration. When repcnt is 0 the start position
     * is captured, and later calls measure from that base. Under 5 s held, delta = howlong*10, so
     * 2000 ms held rewinds 20000 ms. From 5 s on, delta = 50000 + (howlong-5000)*40, so 6000 ms
     * held rewinds 90000 ms. The two formulas meet at 50000, so the jump never goes backwards.
     */
    private final RepeatingImageButton.RepeatListener prevRepeatListener = new RepeatingImageButton.RepeatListener() {
        public final void onRepeat(View v, long howlong, int repcnt) {
            if (MainActivity.mService != null) {
                try {
                    if (repcnt == 0) {
                        seekBasePosition = MainActivity.mService.position();
                        lastSeekTime = 0;
                    } else {
                        long delta;
                        if (howlong < 5000) {
                            delta = howlong * 10;
                        } else {
                            delta = 50000 + ((howlong - 5000) * 40);
                        }

                        long newpos = seekBasePosition - delta;
                        // Rewinding past 0 moves to the previous track and carries the overshoot
                        // into it. The duration is read after prev(), so it is the new track's
                        // length. Example: base 3000, delta 5000 gives newpos -2000; with a 180000
                        // ms track this becomes 178000.
                        if (newpos < 0) {
                            MainActivity.mService.prev(true);
                            long duration = MainActivity.mService.duration();
                            seekBasePosition += duration;
                            newpos += duration;
                        }
                        // Inside the repeat listeners, lastSeekTime holds the last delta that was
                        // actually sought, not a clock time. A real seek only happens once the
                        // delta has grown by more than 250 ms. A negative repcnt always forces the
                        // seek.
                        if (((delta - lastSeekTime) > 250) || repcnt < 0) {
                            MainActivity.mService.seek(newpos);
                            lastSeekTime = delta;
                        }
                        // While the button is still repeating, the target is kept as pending so
                        // refreshProgress shows it instead of the service position. A negative
                        // repcnt clears it.
                        if (repcnt >= 0) {
                            pendingSeekPosition = newpos;
                        } else {
                            pendingSeekPosition = -1;
                        }
                        refreshProgress();
                    }
                } catch (RemoteException ex) {
                }
            }
        }
    };
    /**
     * Mirror of the rewind listener for fast-forward, with the same acceleration curve and the
     * same 250 ms seek throttle.
     */
    private final RepeatingImageButton.RepeatListener nextRepeatListener = new RepeatingImageButton.RepeatListener() {
        public final void onRepeat(View v, long howlong, int repcnt) {
            if (MainActivity.mService != null) {
                try {
                    if (repcnt == 0) {
                        seekBasePosition = MainActivity.mService.position();
                        lastSeekTime = 0;
                    } else {
                        long delta;
                        if (howlong < 5000) {
                            delta = howlong * 10;
                        } else {
                            delta = 50000 + ((howlong - 5000) * 40);
                        }
                        long newpos = seekBasePosition + delta;
                        // Here the duration is read before next(), so it is the old track's length
                        // that gets subtracted. Example: base 170000, delta 20000, duration 180000
                        // gives 10000 into the next track.
                        long duration = MainActivity.mService.duration();
                        if (newpos >= duration) {
                            // move to next track
                            MainActivity.mService.next(true);
                            seekBasePosition -= duration; // is OK to go negative
                            newpos -= duration;
                        }
                        if (((delta - lastSeekTime) > 250) || repcnt < 0) {
                            MainActivity.mService.seek(newpos);
                            lastSeekTime = delta;
                        }
                        if (repcnt >= 0) {
                            pendingSeekPosition = newpos;
                        } else {
                            pendingSeekPosition = -1;
                        }
                        refreshProgress();
                    }
                } catch (Exception ex) {
                }
            }
        }
    };
    /**
     * what 1 drives the self-rescheduling progress loop, what 2 removes this fragment, and what 19
     * hides the volume bar.
     */
    private final Handler refreshHandler = new Handler() {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    getActivity().getSupportFragmentManager().beginTransaction().remove(Fragment_player.this).commit();
                    break;
                case 1:
                    long next = refreshProgress();
                    queueNextRefresh(next);
                    break;
                case 19:
                    // hides the volume bar after a delay
                    if (volumeSeekBar != null && !isStopped) {
                        volumeSeekBar.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    };
    SharedPreferences preferences;
    private Vis visualizer;
    private long lastSeekTime;
    private VerticalSeekBar volumeSeekBar;
    private ProgressBar castProgressBar;
    private final View.OnClickListener speakerClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            if (volumeSeekBar.getVisibility() == View.VISIBLE) {
                volumeSeekBar.setVisibility(View.INVISIBLE);
            } else {
                volumeSeekBar.setVisibility(View.VISIBLE);
                // Removing the old message restarts the 2000 ms hide timer instead of letting an
                // earlier one hide the bar early.
                Message msg = refreshHandler.obtainMessage(19);
                refreshHandler.removeMessages(19);
                refreshHandler.sendMessageDelayed(msg, 2000);
            }
        }
    };
    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            bottomSheetDialog = new BottomSheetDialog(getActivity());
            View view = getActivity().getLayoutInflater().inflate(R.layout.bottomsheet, null);
            RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recyclerView);
            recycler.setHasFixedSize(true);
            recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            botomSheetAdapter adapter = new botomSheetAdapter(createItems(), MyApplication.getPrimaryColor(), new botomSheetAdapter.ItemListener() {
                public final void onItemClick(bottomSheetItem item) {
                    switch (item.getId()) {
                        case 0:
                            if (preferences != null) {
                                if (hasRECPermission()) {
                                    // The visualizer preference defaults to on. Toggling needs the
                                    // record permission; without it the request is made and the
                                    // preference stays unchanged.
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
                                MusicUtils.cutSong(getActivity(), MainActivity.mService.getAudioId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case timer:
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            Fragment_timer editNameDialogFragment = new Fragment_timer();
                            editNameDialogFragment.show(fragmentManager, "");
                            break;
                        case edittag:
                            if (MainActivity.mService != null) {
                                try {
                                    long[] list = new long[1];
                                    list[0] = MainActivity.mService.getAudioId();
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
                            if (MainActivity.mService != null) {
                                try {
                                    long[] list = new long[1];
                                    list[0] = MainActivity.mService.getAudioId();
                                    Bundle bundle = new Bundle();
                                    bundle.putLongArray("items", list);
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), Activity_edit_albumart.class);
                                    intent.putExtras(bundle);
                                    // Started from the activity, so the result with request code
                                    // 112 is delivered to the activity, not to this fragment.
                                    getActivity().startActivityForResult(intent, 112);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case sendop:
                            if (MainActivity.mService != null) {
                                try {
                                    long[] list = new long[1];
                                    list[0] = MainActivity.mService.getAudioId();
                                    MusicUtils.sendbyId(getActivity(), list, false);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case setasring:
                            if (MainActivity.mService != null) {
                                try {
                                    MusicUtils.setRingtone(getActivity(), MainActivity.mService.getAudioId(), MainActivity.mService.getTrackName());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case detailsd:
                            if (MainActivity.mService != null) {
                                try {
                                    MusicUtils.getDetailsFrmId(getActivity(), MainActivity.mService.getAudioId(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                            break;
                    }
                    if (bottomSheetDialog != null) {
                        bottomSheetDialog.dismiss();
                    }
                }
            });
            recycler.setAdapter(adapter);
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.show();
            bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Cleared on dismiss so an item click does not dismiss a dialog that is
                    // already gone.
                    bottomSheetDialog = null;
                }
            });
        }
    };
    private ObjectAnimator diskRotationAnimator;
    private ImageView diskImage;
    private ImageView knobImage;
    private ImageView albumArt;
    private boolean isInitialized = false;
    private long lastAlbumId = -2;
    private boolean isStopped;
    private TextView currentTime;
    private TextView totalTime;
    private TextView artistName;
    private TextView albumName;
    private Toast toast;
    private TextView counterText;
    private SeekBar progressSeekBar;
    private ImageButton shuffleButton;
    private ImageButton repeatButton;
    private PlayPauseView playPauseView;
    BottomSheetDialog bottomSheetDialog;
    private long trackDuration;
    private long seekBasePosition;
    private long pendingSeekPosition = -1;
    private boolean isTracking = false;
    private AudioManager audioManager = null;
    private final SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (audioManager != null) {
                // Progress maps directly to the music stream volume, since the bar's max is set to
                // the stream maximum in onViewCreated. Flag 0 shows no system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
            // Each volume change restarts the 2000 ms auto-hide timer.
            Message msg = refreshHandler.obtainMessage(19);
            refreshHandler.removeMessages(19);
            refreshHandler.sendMessageDelayed(msg, 2000);
        }

        public final void onStartTrackingTouch(SeekBar seekBar) {

        }

        public final void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    private boolean isKnobRotating = false;

    public Fragment_player() {
    }

    /**
     * Sends the pending seek to the service at most every 800 ms while dragging, or every 200 ms
     * when fast. Here lastSeekTime holds an elapsedRealtime value.
     */
    private void throttledSeek(boolean fast) {
        long now = SystemClock.elapsedRealtime();
        if ((now - lastSeekTime) > (fast ? 200 : 800)) {
            lastSeekTime = now;
            try {
                MainActivity.mService.seek(pendingSeekPosition);
            } catch (Exception ignored) {
            }
            // During a drag the pending position is kept, so refreshProgress keeps showing the
            // dragged time rather than the service position.
            if (!isTracking) {
                refreshProgress();
                pendingSeekPosition = -1;
            }
        }
    }

    /**
     * One Toast is reused, so quick repeated taps replace the text instead of queueing several
     * toasts.
     */
    private void showToast(int resid) {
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
                castProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Creates the visualizer at most once, while the field is null. It needs the preference on,
     * the record permission and a bound service, and it attaches to the service's audio session.
     * Even Throwables are caught so a visualizer failure cannot crash the player.
     */
    final void setupVisualizer() {
        try {
            if (preferences != null) {
                if (preferences.getBoolean(visualizerPrefKey, true)) {
                    if (hasRECPermission()) {
                        if (visualizer == null) {
                            if (MainActivity.mService != null) {
                                try {
                                    visualizer = getView().findViewById(R.id.visualizer);
                                    if (visualizer != null) {
                                        visualizer.setVisibility(View.VISIBLE);
                                        visualizer.setupVisualizerFx(MainActivity.mService.getAudioSessionId());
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
     * Nulling the field lets setupVisualizer create it again later.
     */
    final void releaseVisualizer() {
        if (visualizer != null && hasRECPermission()) {
            visualizer.setVisibility(View.INVISIBLE);
            visualizer.releaseVisualizerFx();
            visualizer = null;
        }
    }

    private void updateRepeatIcon() {
        if (MainActivity.mService != null) {
            try {
                switch (MainActivity.mService.getRepeatMode()) {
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

    private void updateShuffleIcon() {
        if (MainActivity.mService != null) {
            try {
                switch (MainActivity.mService.getShuffleMode()) {
                    case 2:
                        shuffleButton.setImageResource(R.drawable.ic_shuffle_on);
                        break;
                    case 0:
                        shuffleButton.setImageResource(R.drawable.ic_shuffle);
                        break;
                    // Modes 1 and 2 show the same "on" icon.
                    default:
                        shuffleButton.setImageResource(R.drawable.ic_shuffle_on);
                        break;
                }
            } catch (RemoteException ex) {
            }
        }
    }

    /**
     * Redraws time and progress and returns the delay in ms until the next redraw. It returns 1000
     * when there is no service and 500 after any exception. A pending seek position (0 or more) is
     * shown in place of the playing position.
     */
    private long refreshProgress() {
        long remaining = 1000;
        if (MainActivity.mService != null) {
            try {
                long pos = pendingSeekPosition < 0 ? MainActivity.mService.position() : pendingSeekPosition;
                if ((pos >= 0) && (trackDuration > 0)) {

                    currentTime.setText(MusicUtils.makeTimeString(getActivity(), pos / 1000));
                    // The seek bar runs from 0 to 1000. Example: 90000 ms into a 180000 ms track
                    // gives 500. The position is a long, so pos*1000 does not overflow int.
                    int progress = (int) ((pos * 1000) / trackDuration);
                    if (!isTracking) {
                        progressSeekBar.setProgress(progress);
                    }

                    // While paused, the current time blinks by toggling visibility on each 500 ms
                    // tick. While the user drags, it stays visible.
                    if (!MainActivity.mService.isPlaying()) {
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
                    // A negative position or an unknown (0) duration shows a placeholder and a
                    // full bar.
                    currentTime.setText("--:--");
                    if (!isTracking) {
                        progressSeekBar.setProgress(1000);
                    }
                }
                // Aims the next tick at the next whole second of playback. Example: pos 12300
                // gives 700.
                remaining = 1000 - (pos % 1000);
                // A width of 0 means the bar has not been laid out yet, so 320 px is assumed.
                int width = progressSeekBar.getWidth();
                if (width == 0) {
                    width = 320;
                }
                // The time one pixel of the bar represents. If that is shorter than the wait for
                // the next second, refresh at that rate so the thumb moves smoothly, but never
                // faster than every 20 ms. Example: 180000 ms over 600 px gives 300.
                long smoothrefreshtime = trackDuration / width;
                if (smoothrefreshtime <= remaining) {
                    if (smoothrefreshtime < 20) {
                        remaining = 20;
                    } else {
                        remaining = smoothrefreshtime;
                    }
                }

            } catch (Exception ex) {
                remaining = 500;
            }
        }
        return remaining;
    }

    /**
     * Called with false on pause and true on resume, and only applied while the preference is on
     * and the record permission is held.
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
     * Runs again once permission request 124 is granted, so the visualizer starts without
     * reopening the screen.
     */
    @AfterPermissionGranted(124)
    public void SDandRecPermissionReq() {
        setupVisualizer();
    }

    /**
     * List order is display order only. Clicks are routed by item id, not by position.
     */
    public List<bottomSheetItem> createItems() {
        Resources r = getActivity().getResources();
        List<bottomSheetItem> items = new ArrayList<bottomSheetItem>();

        items.add(new bottomSheetItem(visualizerd, R.drawable.icn_visualizer, r.getString(R.string.vislzr)));
        items.add(new bottomSheetItem(cutter, R.drawable.icnn_cut, r.getString(R.string.cut)));
        items.add(new bottomSheetItem(sendop, R.drawable.icn_share, r.getString(R.string.send)));
        items.add(new bottomSheetItem(timer, R.drawable.icn_timer, r.getString(R.string.timer)));
        items.add(new bottomSheetItem(edittag, R.drawable.icn_edittag, r.getString(R.string.editag)));
        items.add(new bottomSheetItem(albumart, R.drawable.icn_albumart, r.getString(R.string.albumart)));
        items.add(new bottomSheetItem(setasring, R.drawable.icn_ringtone, r.getString(R.string.setasringtone)));
        items.add(new bottomSheetItem(detailsd, R.drawable.icn_details, r.getString(R.string.details)));
        return items;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.audio_player, container, false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseVisualizer();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (event != null) {
            if (event.equals("com.android.music.metachanged_aby")) {
                updateTrackInfo();
                setPauseButtonImage();
                // A 1 ms delay restarts the refresh loop at once for the new track.
                queueNextRefresh(1);
            } else if (event.equals("com.android.music.playstatechanged_aby")) {
                setPauseButtonImage();
            } else if (event.equals("com.android.music.castupdateconnected")) {
                setCastProgressVisible(false);
            } else if (event.equals("com.android.music.castupdatenotconnected")) {
                setCastProgressVisible(true);
            }
        }
    }

    @Override
    public void onPause() {
        EnableVisualizer(false);
        super.onPause();
    }

    /**
     * Only user drags seek. Progress is per mille of duration: 250 on a 180000 ms track gives
     * 45000 ms. trackDuration is a long, so the product does not overflow.
     */
    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (fromuser && MainActivity.mService != null) {
            pendingSeekPosition = (progress * trackDuration) / 1000;
            if ((pendingSeekPosition >= 0) && (trackDuration > 0)) {
                currentTime.setText(MusicUtils.makeTimeString(getActivity(), pendingSeekPosition / 1000));
            }
            throttledSeek(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recovers the service from the activity if the static reference was lost.
        if (MainActivity.mService == null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            MainActivity.mService = mainActivity.getService();
        }
        updateTrackInfo();
        setPauseButtonImage();
        updateRepeatIcon();
        updateShuffleIcon();
        EnableVisualizer(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // isStopped must be cleared before queueNextRefresh, or the refresh loop would not start.
        isStopped = false;
        updateTrackInfo();
        long next = refreshProgress();
        queueNextRefresh(next);
    }

    public void onStartTrackingTouch(SeekBar bar) {
        // Resetting the throttle clock lets the first drag movement seek at once.
        lastSeekTime = 0;
        isTracking = true;
    }

    @Override
    public void onStop() {
        isStopped = true;
        // Stops the refresh loop. The volume-hide message may still fire, and it checks isStopped
        // itself.
        refreshHandler.removeMessages(1);
        super.onStop();
    }

    /**
     * Flushes the last drag position with the short throttle, then returns the display to the
     * service position.
     */
    public void onStopTrackingTouch(SeekBar bar) {
        throttledSeek(true);
        pendingSeekPosition = -1;
        isTracking = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preferences = getActivity().getSharedPreferences("my_pref", 0);
        castProgressBar = (ProgressBar) getView().findViewById(R.id.progressBarcast);
        diskImage = view.findViewById(R.id.imageView_disk);
        knobImage = view.findViewById(R.id.imageView_knob);
        // Swallows every touch on the disk image so it does not pass to views beneath.
        diskImage.setOnTouchListener(consumeTouchListener);
        currentTime = view.findViewById(R.id.currenttime);
        totalTime = view.findViewById(R.id.totaltime);
        albumArt = view.findViewById(R.id.album);
        artistName = view.findViewById(R.id.artistname);
        albumName = view.findViewById(R.id.albumname);
        // When MusicUtils.isapplegit returns false, the disk and album art view references are
        // dropped.
        if (!MusicUtils.isapplegit(getActivity())) {
            diskImage = null;
            albumArt = null;
        }

        progressSeekBar = (SeekBar) getView().findViewById(android.R.id.progress);
        progressSeekBar.setOnSeekBarChangeListener(this);
        // Per-mille scale shared with refreshProgress and onProgressChanged.
        progressSeekBar.setMax(1000);
        counterText = view.findViewById(R.id.txt_counter);
        ImageView speakerImage = view.findViewById(R.id.btn_speaker);
        speakerImage.setOnClickListener(speakerClickListener);
        volumeSeekBar = view.findViewById(R.id.volumecontrol);
        volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
        ImageView menuimage = view.findViewById(R.id.menu_player);
        menuimage.setOnClickListener(menuClickListener);
        RepeatingImageButton repeatingImageButton = view.findViewById(R.id.prev);
        repeatingImageButton.setOnClickListener(prevClickListener);
        repeatingImageButton.setRepeatListener(prevRepeatListener, 260);
        playPauseView = view.findViewById(R.id.pause);
        playPauseView.requestFocus();
        playPauseView.setOnClickListener(playPauseClickListener);
        RepeatingImageButton repeatingImageButton1 = (RepeatingImageButton) view.findViewById(R.id.next);
        repeatingImageButton1.setOnClickListener(nextClickListener);
        repeatingImageButton1.setRepeatListener(nextRepeatListener, 260);
        shuffleButton = view.findViewById(R.id.shuffle);
        shuffleButton.setOnClickListener(shuffleClickListener);
        repeatButton = view.findViewById(R.id.repeat);
        repeatButton.setOnClickListener(repeatClickListener);

        try {
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        setupVisualizer();

    }

    /**
     * Only one refresh message is kept queued. Once onStop has set isStopped, no new ticks are
     * scheduled.
     */
    public void queueNextRefresh(long delay) {
        if (!isStopped) {
            Message msg = refreshHandler.obtainMessage(1);
            refreshHandler.removeMessages(1);
            refreshHandler.sendMessageDelayed(msg, delay);
        }
    }

    public void refresh_art() {
        if (MainActivity.mService != null) {
            try {
                ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/" + MainActivity.mService.getAlbumId(), albumArt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setPauseButtonImage() {
        try {
            if (MainActivity.mService != null && MainActivity.mService.isPlaying()) {
                playPauseView.setPause();
            } else {
                playPauseView.setPlay();
            }
        } catch (Exception ex) {
            // If the play/pause state cannot be read, the disk and knob animations are left
            // untouched.
            return;
        }
        try {
            if (MainActivity.mService != null && MainActivity.mService.isPlaying()) {
                // The disk animator is built once and reused, turning once every 5000 ms forever.
                if (diskRotationAnimator == null && isApi11) {
                    diskRotationAnimator = ObjectAnimator.ofFloat(diskImage, "rotation", 0.0f, 360f);
                    diskRotationAnimator.setInterpolator(new LinearInterpolator());
                    diskRotationAnimator.setDuration(5000L);
                    diskRotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    diskRotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
                }

                if (isApi14) {
                    // On API 19 and up the animator is paused and resumed so the disk keeps its
                    // angle. Below that, a stop ends it and playback restarts it.
                    if (diskRotationAnimator.isStarted() && abyutils.getApiLevel() >= 19) {
                        diskRotationAnimator.resume();
                    } else {
                        diskRotationAnimator.start();
                    }
                } else if (isApi11) {
                    diskRotationAnimator.start();
                }

            } else {
                if (diskRotationAnimator != null) {
                    if (abyutils.getApiLevel() >= 19) {
                        diskRotationAnimator.pause();
                    } else {
                        diskRotationAnimator.end();
                    }
                }
            }
        } catch (Exception ex) {
        }

        try {
            if (MainActivity.mService != null && MainActivity.mService.isPlaying()) {
                // isKnobRotating keeps repeated play-state events from restarting the clockwise
                // knob animation.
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

                Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anty_clock);
                knobImage.startAnimation(a);
            }
        } catch (Exception ex) {
        }
    }

    public void updateTrackInfo() {
        if (MainActivity.mService != null) {
            try {
                String path = MainActivity.mService.getPath();
                // No path means nothing is loaded, so the player fragment removes itself. Any
                // exception below does the same.
                if (path == null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                    return;
                }

                String artist;
                String album;
                long albumId;
                if (MainActivity.mService.getAudioId() >= 0 || !path.toLowerCase().startsWith("http://")) {
                    ((View) artistName.getParent()).setVisibility(View.VISIBLE);
                    ((View) albumName.getParent()).setVisibility(View.VISIBLE);
                    artist = MainActivity.mService.getArtistName();
                    if (MediaStore.UNKNOWN_STRING.equals(artist))
                        artist = getString(R.string.unk_artist);
                    artistName.setText(artist);
                    album = MainActivity.mService.getAlbumName();
                    albumId = MainActivity.mService.getAlbumId();
                    if (MediaStore.UNKNOWN_STRING.equals(album)) {
                        album = getString(R.string.unk_album);
                        // An unknown album gets album id -1, so art is looked up with that id
                        // rather than the reported one.
                        albumId = -1;
                    }
                    // Queue position is 0-based, so the counter shows e.g. "1/12" for the first of
                    // twelve.
                    counterText.setText((MainActivity.mService.getQueuePosition() + 1) + "/" + MainActivity.mService.getQueueSize());
                    albumName.setText(MainActivity.mService.getTrackName());

                    // lastAlbumId starts at -2 because -1 is a real value here (unknown album).
                    // This makes the first call always load art; later calls reload only when the
                    // album changes.
                    if (lastAlbumId != albumId) {
                        ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/" + albumId, albumArt);
                        lastAlbumId = albumId;
                    }
                } else {
                    ((View) artistName.getParent()).setVisibility(View.INVISIBLE);
                    ((View) albumName.getParent()).setVisibility(View.INVISIBLE);
                    artist = album = null;
                    albumArt.setVisibility(View.GONE);
                }
                trackDuration = MainActivity.mService.duration();
                totalTime.setText(MusicUtils.makeTimeString(getActivity(), trackDuration / 1000));
            } catch (Exception ex) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            }
        }
    }
}
