/*
 * One Handler class serves several screens and the playback service; the mode chosen at
 * construction decides how the stored target is cast and which message codes it handles. Modes 0
 * and 4 run self-rescheduling progress loops: each message 1 asks the owner for a delay and posts
 * a fresh message 1 after it, replacing any queued one. Mode 1 refreshes, removes or unveils a
 * PlayerFragment, mode 2 stops the service when idle, mode 3 polls until playlists can be queried,
 * mode 5 starts an audio edit task, and mode 6 drives video controls. Mode 7, from the TextView
 * constructor, shows subtitle text through a weak reference.
 */
package app.playback.binder;

import android.content.ComponentCallbacks;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.lang.ref.WeakReference;

import asynctask.BaseAsyncTask;
import app.media.MediaStoreUtils;
import app.media2.MediaBackgroundTask;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.Audio_preview;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import mp3.music.download.player.music.search.activity.ScanningProgress;
import mp3.music.download.player.music.search.activity.fltser;
import mp3.music.download.player.music.search.cutter.AudioEditor;
import mp3.music.download.player.music.search.vid.videoflt;

// Handler shared by several screens; mode selects the target and its message handling.
public final class MessageHandler extends Handler {

    public final int mode;
    /**
     * Its type depends on the mode; in mode 7 it is a WeakReference to the TextView rather than
     * the component itself.
     */
    public final Object target;

    /**
     * The mode must match the owner's class; a mismatch shows up as a ClassCastException when the
     * first message is handled.
     */
    public MessageHandler(ComponentCallbacks owner, Looper looper, int mode) {
        super(looper);
        this.mode = mode;
        this.target = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        Object receiver = this.target;
        switch (mode) {
            case 0: {
                Audio_preview act = (Audio_preview) receiver;
                if (msg.what == 1) {
                    long delay = act.getDelay();
                    Handler h = act.handler;
                    Message m = h.obtainMessage(1);
                    // Removing before sending leaves at most one pending tick, so repeated
                    // triggers never raise the refresh rate.
                    h.removeMessages(1);
                    h.sendMessageDelayed(m, delay);
                }
                return;
            }
            case 1: {
                PlayerFragment pfrag = (PlayerFragment) receiver;
                int argValue;
                switch (msg.what) {
                    case 1: {
                        argValue = (int) pfrag.refreshNow();
                        pfrag.updatePanel(argValue);
                        return;
                    }
                    case 2: {
                        // Removes this fragment from its own activity's fragment manager.
                        FragmentManager fm = pfrag.getActivity().getSupportFragmentManager();
                        FragmentTransaction tx = fm.beginTransaction();
                        tx.remove(pfrag).commit();
                        return;
                    }
                    case 19: {
                        View overlay = pfrag.overlayView;
                        // The overlay is hidden only when it exists and the fragment is not marked
                        // hidden.
                        if (overlay != null && !pfrag.hidden) {
                            overlay.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                return;
            }
            case 2: {
                // Service idle-shutdown handler: save state and stop when nothing keeps the service busy.
                MediaPlaybackService svc = (MediaPlaybackService) receiver;
                // The service stops only if it is not playing, has no clients, is not switching,
                // and has no message 1 queued on playerHandler; any one of these keeps it running.
                boolean idle = !svc.playing;
                if (idle) { idle = !svc.hasClients; }
                if (idle) { idle = !svc.isSwitching; }
                if (idle && !svc.playerHandler.hasMessages(1)) {
                    // The queue is saved before stopForeground and stopSelf. stopSelf with
                    // lastStartId does not stop the service if a newer start command has arrived
                    // since.
                    svc.saveQueue(true);
                    svc.stopForeground(true);
                    svc.stopSelf(svc.lastStartId);
                }
                return;
            }
            case 3: {
                // what==0: external storage not mounted: finish(). Mounted: query MediaStore.Audio.Playlists;
                //   on success setResult(-1), finish(), else retry in 3 s.
                if (msg.what == 0) {
                    // If the external storage is not mounted, the screen ends at once with no
                    // result set.
                    boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                    if (!mounted) {
                        ((ScanningProgress) receiver).finish();
                    } else {
                        Uri playlistsUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
                        // A non-null cursor counts as proof that the provider is ready; the cursor
                        // is only opened and closed and never read.
                        Cursor cursor = MediaStoreUtils.query((ScanningProgress) receiver, playlistsUri, null, null, null, null);
                        if (cursor != null) {
                            cursor.close();
                            ((ScanningProgress) receiver).setResult(-1);
                            ((ScanningProgress) receiver).finish();
                        } else {
                            // Retries every 3 seconds with no limit on attempts.
                            sendMessageDelayed(obtainMessage(0), 3000L);
                        }
                    }
                }
                return;
            }
            case 4: {
                // Progress update: reschedules itself after the delay from computeDelay().
                if (msg.what == 1) {
                    fltser act3 = (fltser) receiver;
                    long delay = act3.computeDelay();
                    Handler h3 = act3.progressHandler;
                    // When progressHandler is null, the progress loop ends here.
                    if (h3 != null) {
                        Message m3 = h3.obtainMessage(1);
                        h3.removeMessages(1);
                        h3.sendMessageDelayed(m3, delay);
                    }
                }
                return;
            }
            case 5: {
                CharSequence seq = (CharSequence) msg.obj;
                AudioEditor ava = (AudioEditor) receiver;
                String name = seq.toString();
                if (name != null) {
                    try {
                        // While loading the request is ignored. Otherwise any running task not in
                        // status 3 is marked cancelled before the new MediaBackgroundTask replaces it.
                        if (ava.state != AudioEditor.STATE_LOADING) {
                            // The output path comes from the source path and the requested name
                            // before the current task is touched.
                            String outputPath = ava.createOutputPath(ava.sourcePath, name);
                            BaseAsyncTask current = ava.currentTask;
                            if (current != null) {
                                int type = current.status;
                                if (type != 3) {
                                    current.cancelled = true;
                                }
                            }
                            MediaBackgroundTask newTask = new MediaBackgroundTask(ava, outputPath);
                            // Only the newest task is kept in currentTask, and the replaced one is
                            // left to see its cancelled flag.
                            ava.currentTask = newTask;
                            newTask.execute(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            case 6: {
                videoflt player = (videoflt) receiver;
                int newState;
                switch (msg.what) {
                    case 1: {
                        // Message 1 hides the video controls.
                        player.setControlsVisible(false);
                        return;
                    }
                    case 2: {
                        // The icon shows what a press would do: pause while the video plays, play
                        // otherwise.
                        if (player.btnPlay != null) {
                            if (player.videoView.isPlaying()) {
                                player.btnPlay.setImageResource(R.drawable.widget_music_pause);
                            } else {
                                player.btnPlay.setImageResource(R.drawable.widget_music_play);
                            }
                        }
                        return;
                    }
                }
                return;
            }
            default: {
                // Subtitle text from msg data "MSG_SUBTITLE_CONTENT" -> setText on WeakReference<TextView>
                TextView tv = (TextView) ((WeakReference<?>) receiver).get();
                if (tv != null) {
                    Spanned subtitle = (Spanned) msg.getData().getCharSequence("MSG_SUBTITLE_CONTENT");
                    if (subtitle != null) {
                        try {
                            // Set as a plain String, so any spans in the subtitle are discarded.
                            tv.setText(subtitle.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A message with no subtitle content clears the text.
                        tv.setText(null);
                    }
                }
            }
        }
    }

    // Subtitle handler on the main looper (mode 7).
    public MessageHandler(TextView tv) {
        // Always uses the main looper, because the TextView must be updated on the UI thread.
        super(Looper.getMainLooper());
        this.mode = 7;
        this.target = new WeakReference<>(tv);
    }
}
