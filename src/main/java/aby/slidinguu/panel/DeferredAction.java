/*
 * Runs one of several deferred jobs when posted to a Handler or a view. The action code chosen at
 * construction selects the branch, and the target is cast to that branch's type. Several branches
 * repost this same instance with a delay, making a loop that ends when a condition fails (button
 * released, frame limit reached); the random visualizer branch has no stop condition of its own.
 * The second constructor fixes the code to 12 for reporting read failures, and codes 0, 1, 11 and
 * any other unlisted value go to the equalizer refresh.
 */
package aby.slidinguu.panel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;


import app.media.AppUtils;

import app.media.MediaStoreUtils;

import app.playback.binder.FileDeleteTask;
import app.playback.binder.PlayerFragment;
import app.playback.binder.PlaybackHandler;

import app.ui.adapter.SearchResultViewHolder;

import app.ads.SongEntry;


import app.ui.dialogs.ErrorNotifier;

import app.scroll.FastScroller;



import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.FragmentDrawer;
import mp3.music.download.player.music.search.cutter.AudioEditor;
import mp3.music.download.player.music.search.equalizer.EqualizerActivity;
import mp3.music.download.player.music.search.vid.VideoActivity;
import mp3.music.download.player.music.search.widgets.RepeatingImageButton;
import mp3.music.download.player.music.search.widgets.Vis;
import mp3.music.download.player.music.search.widgets.randomVisual;

public final class DeferredAction implements Runnable {
    /**
     * Branch selector; the error constructor sets it to 12.
     */
    public final int action;
    public final Object target;

    public DeferredAction(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(this.action) {
            case 2:
                this.runRepeating((RepeatingImageButton) this.target);
                break;
            case 3:
                this.runBottomShadow((Vis) this.target);
                break;
            case 4:
                this.runOneShotPlayer((randomVisual) this.target);
                break;
            case 5:
                this.runDeleteFile((FileDeleteTask) this.target);
                break;
            case 6:
                this.runHideFragment((FragmentDrawer) this.target);
                break;
            case 7:
                this.runChangeFragment((PlayerFragment) this.target);
                break;
            case 8:
                this.runFadeLoop((PlaybackHandler) this.target);
                break;
            case 9:
                SearchResultViewHolder searchResultViewHolder = (SearchResultViewHolder) this.target;

                try {
                    // Plays the one song at the holder's current position; a holder with no
                    // position (-1) makes get throw, and the catch only prints it.
                    long[] arrayOfLong = new long[] {
                            ((SongEntry) searchResultViewHolder.adapter.items.get(searchResultViewHolder.getAdapterPosition())).id
                    };
                    MediaStoreUtils.playAll(searchResultViewHolder.adapter.activity, arrayOfLong, 0, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 10: {
                FastScroller fastScroller = (FastScroller) this.target;
                // While the user drags the thumb, the hide animation is not started.
                if (!fastScroller.dragging) {
                    Animator animator = fastScroller.offsetAnimator;
                    if (animator != null) {
                        // Cancels a running animation so two animators do not drive offsetX at
                        // once.
                        animator.cancel();
                    }
                    // slide the scroller out to the side, mirrored for right-to-left layouts
                    fastScroller.offsetAnimator = ObjectAnimator.ofInt(fastScroller, "offsetX",
                            new int[]{(AppUtils.isRtl(fastScroller.context.getResources()) ? -1 : 1) * 30});
                    fastScroller.offsetAnimator.setInterpolator(new FastOutLinearInInterpolator());
                    // In left-to-right layouts the target offset is 30, in right-to-left it is
                    // -30, reached over 200 ms.
                    fastScroller.offsetAnimator.setDuration(200L);
                    fastScroller.offsetAnimator.start();
                }
                break;
            }
            case 12: {
                // The cutter could not read its file: say so and close the editor.
                AudioEditor editor = ((ErrorNotifier) this.target).context;
                Toast.makeText(editor, editor.getResources().getString(R.string.failed), Toast.LENGTH_LONG).show();
                editor.finish();
                break;
            }
            case 13: {
                Activity activity = (VideoActivity) this.target;
                // An activity that is already finishing is left alone.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                break;
            }
            default: {
                EqualizerActivity equalizerActivity = (EqualizerActivity) this.target;
                if (!equalizerActivity.isFinishing()) {
                    // Reads the saved switch value, defaulting to enabled when none is stored, and
                    // caches it in the activity.
                    boolean enabled = equalizerActivity.eqEnabled = equalizerActivity.prefs.getBoolean("eqkey", true);
                    SwitchCompat eqSwitch = equalizerActivity.eqSwitch;
                    if (eqSwitch != null) {
                        eqSwitch.setChecked(enabled);
                        View eqPanel = equalizerActivity.eqPanel;
                        // The equalizer panel and its controls are shown only when both the switch
                        // and the panel view exist.
                        if (eqPanel != null) {
                            eqPanel.setVisibility(View.VISIBLE);
                            equalizerActivity.eqControls.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops playback through the service, doing nothing once the service holds no player.
     */
    private void runFadeLoop(PlaybackHandler handler) {
        if (handler.service.player != null) {
            handler.service.stopPlayback(false, true);
        }

    }

    /**
     * Hides the fragment's overlay view if one is attached.
     */
    private void runChangeFragment(PlayerFragment fragment) {
        View overlay = fragment.overlayView;
        if (overlay != null) {
            // The overlay is hidden but keeps its layout space.
            overlay.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Brings the drawer toggle's indicator in line with the drawer's current open or closed state.
     */
    private void runHideFragment(FragmentDrawer drawer) {
        drawer.drawerToggle.syncState();
    }

    /**
     * Confirms a successful tag edit with a short toast on the task's activity.
     */
    private void runDeleteFile(FileDeleteTask task) {
        Toast.makeText(task.activity, R.string.tageditsuccess, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reposts itself before redrawing, so the visual refreshes about every 150 ms; nothing in this
     * branch stops the loop.
     */
    private void runOneShotPlayer(randomVisual visual) {
        visual.postDelayed(this, 150L);
        visual.invalidate();
    }

    /**
     * Redraws and reposts every 100 ms while frameCount is below 10, and on frame 1 allocates a
     * zeroed level array of barCount entries. If the count starts at 0, the runs at 0 to 9 repost,
     * the run at 10 only redraws, and the count ends at 11.
     */
    private void runBottomShadow(Vis vis) {
        vis.invalidate();
        int frame = vis.frameCount;
        if (frame < 10) {
            if (frame == 1) {
                byte[] levels = new byte[vis.barCount];
                vis.levels = levels;

                for (int index = 0; index < levels.length; index++) {
                    levels[index] = (byte)0;
                }
            }

            // The repost goes through the host view, not through the visual itself.
            vis.host.postDelayed(this, 100L);
        }

        ++vis.frameCount;
    }

    /**
     * After each refresh the button reposts at repeatInterval only while it is still pressed, so
     * releasing it ends the repeats.
     */
    private void runRepeating(RepeatingImageButton button) {
        int initialDelay = RepeatingImageButton.INITIAL_DELAY;
        button.refreshPressed(false);
        if (button.isPressed()) {
            button.postDelayed(this, button.repeatInterval);
        }

    }

    /**
     * Builds the job that shows the failure toast and closes the notifier's editor; the exception
     * is not stored.
     */
    public DeferredAction(ErrorNotifier notifier, IOException e) {
        this.action = 12;
        this.target = notifier;
    }
}
