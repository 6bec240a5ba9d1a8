/*
 * Click handler shared by MainActivity's views, where the mode set at construction picks one
 * action. Modes 1 and 2 read the current track id from the static MainActivity.playbackService;
 * they do nothing when it is null, and they log rather than throw any exception from the service
 * call. Modes 3 and 4 change the sliding panel only when it is in the opposite state, so repeated
 * clicks have no extra effect.
 */
package app.playback.binder;

import aby.slidinguu.panel.SlidingUpPanelLayout;
import aby.slidinguu.panel.PanelState;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import app.playback.service.PlaybackService;
import app.media.MediaStoreUtils;
import app.task.DelayedAction;
import mp3.music.download.player.music.search.activity.Activity_queue;
import mp3.music.download.player.music.search.activity.MainActivity;

// Click listener for MainActivity; mode selects the action.
public final class MainClickListener implements View.OnClickListener {

    public final int mode;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity act = activity;

        switch (mode) {
            // Open the play queue.
            case 0: {
                Intent intent = new Intent(activity, Activity_queue.class);
                activity.startActivity(intent);
                return;
            }

            // Post a DelayedAction with the current track's id.
            case 1: {
                // The static field is read once into a local, so the null check and the getAudioId
                // call use the same instance.
                PlaybackService svc = MainActivity.playbackService;
                if (svc != null) {
                    try {
                        long[] audioIds = new long[]{svc.getAudioId()};
                        // The handler binds to the looper of the thread running onClick, so
                        // DelayedAction runs later on the same UI thread instead of inside this
                        // click.
                        Handler handler = new Handler();
                        handler.post(new DelayedAction(4, this, audioIds));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }

            // Pass the current track's id to startAudioAccess.
            case 2: {
                PlaybackService svc = MainActivity.playbackService;
                if (svc != null) {
                    try {
                        long[] audioIds = new long[]{svc.getAudioId()};
                        // The single id is wrapped in an array, the same form mode 1 uses.
                        MediaStoreUtils.startAudioAccess(activity, audioIds);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }

            // Collapse the expanded sliding panel.
            case 3: {
                SlidingUpPanelLayout panel = act.slidingPanel;
                // Checking the state first means a click while the panel is in any state other
                // than EXPANDED leaves it untouched.
                if (panel != null && panel.state == PanelState.EXPANDED) {
                    panel.setPanelState(PanelState.COLLAPSED);
                }
                return;
            }

            // Expand the collapsed sliding panel.
            case 4: {
                SlidingUpPanelLayout panel = act.slidingPanel;
                // Mirror of mode 3: it acts only when the panel is exactly COLLAPSED.
                if (panel != null && panel.state == PanelState.COLLAPSED) {
                    panel.setPanelState(PanelState.EXPANDED);
                }
                return;
            }

            // Toggle the player.
            default: {
                PlaybackService svc = MainActivity.playbackService;
                activity.togglePlayer();
                return;
            }
        }
    }
}
