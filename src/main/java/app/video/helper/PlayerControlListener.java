/*
 * Routes each control of the floating video player to one action, picked by the integer code fixed
 * at construction, on the shared `videoflt` instance. Seek, play/pause, previous and next re-show
 * or keep the controls and queue message 1 on the player after two seconds. The hand-off action
 * first stores or clears the resume position in the video view's preferences, then passes the
 * playlist and current index to `VideoPlaylistHelper.playVideos` and stops the overlay.
 */
package app.video.helper;

import android.content.SharedPreferences;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import audio.AudioFormats;
import app.player.MediaPlayerHost;
import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.vid.videoflt;
import mp3.music.download.player.music.search.vid.widget.sdVideoView_flot;
import app.media.AppUtils;

/**
 * Click handler for the floating player's controls; the action code picks the control.
 */
public final class PlayerControlListener implements View.OnClickListener {
    /**
     * Codes: 0 seeks forward 10 s, 1 hands off to the full player, 2 closes the overlay, 3 toggles
     * play/pause, 4 plays the previous item, 5 the next, 6 cycles the window size; any other value
     * seeks back 10 s.
     */
    public final int action;
    public final videoflt player;

    public PlayerControlListener(videoflt player, int action) {
        this.action = action;
        this.player = player;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                videoflt.seekBy(this.player, 10000L);
                this.player.setControlsVisible(true);
                this.player.sendDelayedMessage(1, 2000L);
                return;
            case 1: {
                // Save or clear the resume position, then continue in the full player.
                sdVideoView_flot videoView = this.player.videoView;
                SharedPreferences prefs = videoView.prefs;
                // Resume data is written only when the "save_resume_time" preference is on (it
                // defaults to true) and the view has a path and a player.
                if (prefs != null && videoView.videoPath != null && prefs.getBoolean("save_resume_time", true)) {
                    MediaPlayerHost mediaPlayer = videoView.player;
                    if (mediaPlayer != null) {
                        long position = mediaPlayer.getPosition();
                        long duration = videoView.player.getDuration();
                        long remaining = duration - position;
                        // A position is kept only if more than a minute remains. For example, with
                        // a 300000 ms duration at 120000 ms, 180000 ms remain, so prog100 becomes
                        // 40 and prog becomes 120000. Within the last minute, or at or past the
                        // end, both keys are reset to 0.
                        if (remaining > 0L && remaining > 60000L) {
                            SharedPreferences.Editor editor = videoView.prefs.edit();
                            editor.putInt(AudioFormats.concat(new StringBuilder(), videoView.videoPath, "prog100"),
                                    (int) ((float) position / duration * 100.0F));
                            editor.putLong(AudioFormats.concat(new StringBuilder(), videoView.videoPath, "prog"), position);
                            editor.commit();
                        } else {
                            String path = videoView.videoPath;
                            SharedPreferences viewPrefs = videoView.prefs;
                            if (viewPrefs != null && path != null) {
                                SharedPreferences.Editor editor = viewPrefs.edit();
                                editor.putInt(path.concat("prog100"), 0);
                                editor.putLong(path.concat("prog"), 0L);
                                editor.commit();
                            }
                        }
                    }
                }
                // Clearing `useService` makes `playVideos` skip its branch that restarts this
                // overlay service. The overlay is stopped only after the hand-off has been
                // started.
                MyApplication.instance.useService = false;
                VideoPlaylistHelper.playVideos(this.player, this.player.playlist, this.player.currentIndex);
                this.player.stopOverlay();
                return;
            }
            case 2:
                this.player.stopOverlay();
                return;
            case 3: {
                sdVideoView_flot videoView = this.player.videoView;
                if (videoView != null) {
                    try {
                        // An exception from querying or changing playback state is printed and
                        // swallowed, and the controls are still shown afterwards.
                        if (videoView.isPlaying()) {
                            this.player.pausePlayback();
                        } else {
                            this.player.resumePlayback();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                this.player.setControlsVisible(true);
                this.player.sendDelayedMessage(1, 2000L);
                return;
            }
            case 4:
                try {
                    // The current video is released before switching. `updateAdjacentIndices`
                    // refreshes `previousIndex`, and -1 there makes playback fall back to index 0.
                    // `targetState` is set before `playVideo` is called.
                    this.player.videoView.release(true);
                    this.player.updateAdjacentIndices();
                    int pendingIndex = this.player.previousIndex;
                    if (pendingIndex == -1) {
                        this.player.currentIndex = 0;
                    } else {
                        this.player.currentIndex = pendingIndex;
                    }
                    // If the playlist is empty or the index is out of range, the exception is
                    // caught here and no video starts.
                    String path = (String) this.player.playlist.get(this.player.currentIndex);
                    this.player.videoView.targetState = 3;
                    this.player.playVideo(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.player.sendDelayedMessage(1, 2000L);
                return;
            case 5:
                this.player.playNext();
                this.player.sendDelayedMessage(1, 2000L);
                return;
            case 6: {
                // Cycle the floating window through its three sizes.
                int width = AppUtils.dpToPx(200);
                int height = AppUtils.dpToPx(120);
                // The size steps through 0, 1, 2 and back to 0 as 200x120 dp, 300x180, 400x240 and
                // back to 200x120, with the icon updated to match. An unknown `sizeMode` applies
                // the 200x120 default but leaves the mode and icon unchanged.
                int sizeMode = this.player.sizeMode;
                if (sizeMode == 0) {
                    width = AppUtils.dpToPx(300);
                    height = AppUtils.dpToPx(180);
                    this.player.sizeMode = 1;
                    this.player.btnSize.setImageResource(R.drawable.vectr_size2);
                } else if (sizeMode == 1) {
                    width = AppUtils.dpToPx(400);
                    height = AppUtils.dpToPx(240);
                    this.player.sizeMode = 2;
                    this.player.btnSize.setImageResource(R.drawable.vectr_size3);
                } else if (sizeMode == 2) {
                    width = AppUtils.dpToPx(200);
                    height = AppUtils.dpToPx(120);
                    this.player.sizeMode = 0;
                    this.player.btnSize.setImageResource(R.drawable.vectr_size1);
                }
                this.player.videoView.setLayoutParams(new ConstraintLayout.LayoutParams(width, height));
                return;
            }
            default:
                videoflt.seekBy(this.player, -10000L);
                this.player.setControlsVisible(true);
                this.player.sendDelayedMessage(1, 2000L);
                return;
        }
    }
}
