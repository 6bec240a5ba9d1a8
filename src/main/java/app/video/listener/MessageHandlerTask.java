/*
 * Routes Handler messages by message.what. For the two video views, message 34 seeks: to
 * resumePosition for sdVideoView, to 0 for sdVideoView_flot. For VideoActivity the codes do the
 * following: 1 hides controls, 2 refreshes the seek bar and time labels, 3, 33, 64 and 65 fade out
 * overlays, 56 and 57 restore the saved tracks, subtitle and aspect ratio for currentPath, and 58
 * and 59 refresh the play button. Message 2 reposts itself while playing, which forms the progress
 * loop. GestureHandler posts 64 after a double tap. Every path returns true, so the Handler's own
 * handleMessage is never reached.
 */
package app.video.listener;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import app.media.AppUtils;
import mp3.music.download.player.music.search.vid.VideoActivity;
import mp3.music.download.player.music.search.vid.widget.sdVideoView;
import mp3.music.download.player.music.search.vid.widget.sdVideoView_flot;
import app.video.render.VideoSurface;
import app.callback.DispatchListener;
import media.util.TimeFormatter;
import util.ViewUtils;

/** Handler callback: mode 0 serves an sdVideoView, mode 1 an sdVideoView_flot, any other mode a VideoActivity. */
public final class MessageHandlerTask implements Handler.Callback {
    public final int mode;
    /**
     * Held as KeyEvent.Callback, which views and activities both implement, and cast by mode on
     * every message.
     */
    public final KeyEvent.Callback callback;

    public MessageHandlerTask(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final boolean handleMessage(Message message) {
        // Used as a plain flag. In message 2 it marks that another refresh must be scheduled; in
        // message 56 it marks that a saved track was applied and the view needs refresh().
        boolean needMiniDisplayInterval = false;
        switch(this.mode) {
            case 0:
                // The seek is skipped while the hosting activity is finishing.
                if(message.what == 34 && !((Activity)((sdVideoView)this.callback).context).isFinishing()) {
                    ((sdVideoView)this.callback).seekToPosition(((sdVideoView)this.callback).resumePosition);
                }
                return true;
            case 1:
                // The seek to the start is sent only while the view reports a playback state.
                if(message.what == 34 && ((sdVideoView_flot)this.callback).isInPlaybackState()) {
                    ((sdVideoView_flot)this.callback).player.seekTo(0L);
                }
                break;
            default: {
                switch(message.what) {
                    case 1: {
                        boolean nightMode = VideoActivity.nightMode;
                        ((VideoActivity)this.callback).hideControls(false);
                        break;
                    }
                    case 2: {
                        boolean nightMode = VideoActivity.nightMode;
                        VideoActivity activity = (VideoActivity) this.callback;
                        int position = 0;
                        try {
                            // The player is read only when subtitleLoading is set, a media host
                            // exists and currentState is not 0. Otherwise the labels keep their
                            // values and position stays 0.
                            if (activity.subtitleLoading && activity.videoView.mediaHost != null && activity.videoView.currentState != 0) {
                                position = (int) activity.getPlaybackPosition();
                                int duration = (int) activity.videoView.mediaHost.getDuration();
                                activity.seekBar.setMax(duration);
                                // While gestureMode is 3 or seekActive is set, the max and labels
                                // still update but the bar's progress is not overwritten.
                                if (activity.gestureMode != 3 && !activity.seekActive) {
                                    activity.seekBar.setProgress(position);
                                }
                                if (position >= 0) {
                                    activity.timeText.setText(TimeFormatter.formatDuration(position));
                                }
                                if (duration >= 0) {
                                    activity.lengthText.setText(TimeFormatter.formatDuration(duration));
                                }
                            }
                        } catch (Exception e) {
                            // A failure resets position to 0, so the next refresh is scheduled a
                            // full 1000 ms out.
                            e.printStackTrace();
                            position = 0;
                        }
                        // The loop continues only while playing and not in gestureMode 3 or
                        // seekActive. Once no message 2 is posted here, the loop ends until
                        // something posts 2 again.
                        needMiniDisplayInterval = activity.gestureMode != 3 && !activity.seekActive && activity.isPlaying;
                        if (needMiniDisplayInterval) {
                            // Next refresh lands on the next full second of playback
                            Handler handler = activity.handler;
                            // With position 12345 ms the delay is 1000 - 345 = 655 ms, so the next
                            // refresh lands at 13000 ms.
                            handler.sendMessageDelayed(handler.obtainMessage(2), 1000 - (position % 1000));
                        }
                        break;
                    }
                    case 3: {
                        VideoActivity activity = (VideoActivity) this.callback;
                        // Each overlay is faded only if it is currently VISIBLE, so repeated 3
                        // messages do not replay the animation on views already hidden.
                        if (activity.overlayInfoView != null && activity.overlayInfoView.getVisibility() == View.VISIBLE) {
                            activity.overlayInfoView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                            ViewUtils.setVisibility(View.INVISIBLE, activity.overlayInfoView);
                        }
                        if (activity.overlayText.getVisibility() == View.VISIBLE) {
                            activity.overlayText.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                            activity.overlayText.setVisibility(View.INVISIBLE);
                        }
                        if (activity.overlayText2.getVisibility() == View.VISIBLE) {
                            activity.overlayText2.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                            activity.overlayText2.setVisibility(View.INVISIBLE);
                        }
                        break;
                    }
                    case 33: {
                        VideoActivity activity = (VideoActivity) this.callback;
                        // Same fade-out pattern as message 3, applied to the second info overlay
                        // and the percent label.
                        if (activity.overlayInfoView2 != null && activity.overlayInfoView2.getVisibility() == View.VISIBLE) {
                            activity.overlayInfoView2.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                            ViewUtils.setVisibility(View.INVISIBLE, activity.overlayInfoView2);
                        }
                        if (activity.percentText.getVisibility() == View.VISIBLE) {
                            activity.percentText.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                            activity.percentText.setVisibility(View.INVISIBLE);
                        }
                        break;
                    }
                    case 56: {
                        // Restores the tracks and subtitle saved for the current file
                        VideoActivity activity = (VideoActivity) this.callback;
                        // Bails out, still returning true, if the activity is finishing, has no
                        // video view or has no localPrefs.
                        if (!activity.isFinishing() && activity.videoView != null) {
                            SharedPreferences prefs = activity.localPrefs;
                            if (prefs == null) {
                                break;
                            }
                            try {
                                DispatchListener[] tracks = null;
                                // Each MediaPlayer.TrackInfo is wrapped in a DispatchListener. The
                                // array only confirms that getTrackInfo returned tracks; nothing
                                // is restored when there is no media host or the result is null.
                                if (activity.videoView != null && activity.videoView.mediaHost != null) {
                                    MediaPlayer.TrackInfo[] rawTrackInfo = activity.videoView.mediaHost.mediaPlayer.getTrackInfo();
                                    if (rawTrackInfo != null) {
                                        tracks = new DispatchListener[rawTrackInfo.length];
                                        for (int i = 0; i < rawTrackInfo.length; i++) {
                                            tracks[i] = new DispatchListener(0, rawTrackInfo[i]);
                                        }
                                    }
                                }
                                if (tracks != null) {
                                    // Preferences are keyed by currentPath plus a suffix, so each
                                    // file keeps its own choices. Missing keys read as -1 and are
                                    // skipped.
                                    int savedAudioTrack = prefs.getInt(activity.currentPath + "audio_track", -1);
                                    int savedSubTrack = prefs.getInt(activity.currentPath + "sub_track", -1);
                                    if (savedAudioTrack >= 0) {
                                        activity.selectAudioTrack(savedAudioTrack);
                                        needMiniDisplayInterval = true;
                                    }
                                    if (savedSubTrack >= 0) {
                                        activity.selectAudioTrack(savedSubTrack);
                                        needMiniDisplayInterval = true;
                                    } else {
                                        // With no saved second track index, the subtitle comes
                                        // from a stored path. The default label means none was
                                        // saved; AppUtils.findSubtitleFile is then asked for one
                                        // from currentPath, and its result is used only if longer
                                        // than 3 characters.
                                        String subPathLabel = prefs.getString(activity.currentPath + "subpathfile", "sbflemis");
                                        if (subPathLabel.equals("sbflemis")) {
                                            String subtitleFile = AppUtils.findSubtitleFile(activity.currentPath);
                                            if (subtitleFile != null && subtitleFile.length() > 3) {
                                                activity.attachSubtitle(subtitleFile);
                                            }
                                        } else {
                                            activity.attachSubtitle(subPathLabel);
                                        }
                                    }
                                    // refresh() runs only when a saved track index was applied,
                                    // not after attaching a subtitle alone.
                                    if (needMiniDisplayInterval) {
                                        activity.videoView.refresh();
                                    }
                                }
                            } catch (Throwable t) {
                                // Any Throwable is caught and logged, so a failed restore never
                                // escapes handleMessage.
                                t.printStackTrace();
                            }
                        }
                        break;
                    }
                    case 57: {
                        VideoActivity activity = (VideoActivity) this.callback;
                        if (!activity.isFinishing() && activity.videoView != null && activity.localPrefs != null) {
                            // The key also includes VideoActivity.getDisplayRotation(), so each
                            // file stores a separate ratio per display rotation. A value of -1
                            // means none was saved and nothing changes.
                            int savedVideoRatio = activity.localPrefs.getInt(activity.currentPath + "video_ratio" + VideoActivity.getDisplayRotation(), -1);
                            if (activity.videoView.renderView != null && savedVideoRatio != -1) {
                                ((VideoSurface) activity.videoView.renderView).setAspectRatio(savedVideoRatio);
                                // the size button continues the cycle from the restored mode
                                activity.videoView.aspectMode = savedVideoRatio;
                                // Finds the saved mode's position in ASPECT_MODES. If the mode is
                                // not listed, aspectIndex keeps its previous value; if it appears
                                // twice, the last match wins.
                                for (int i = 0; i < sdVideoView.ASPECT_MODES.length; i++) {
                                    if (sdVideoView.ASPECT_MODES[i] == savedVideoRatio) activity.videoView.aspectIndex = i;
                                }
                            }
                        }
                        break;
                    }
                    case 58: {
                        VideoActivity.updatePlayButton((VideoActivity) this.callback);
                        break;
                    }
                    case 59: {
                        VideoActivity.updatePlayButton((VideoActivity) this.callback);
                        // The button is refreshed, then the controls are re-shown with
                        // showControls(0) if they are visible and the activity is alive, then the
                        // button is refreshed again.
                        if (!((VideoActivity) this.callback).isFinishing() && ((VideoActivity) this.callback).controlsVisible) {
                            ((VideoActivity) this.callback).showControls(0);
                        }
                        VideoActivity.updatePlayButton((VideoActivity) this.callback);
                        break;
                    }
                    case 64: {
                        VideoActivity activity = (VideoActivity) this.callback;
                        // Hides the forward, rewind and center play icons shown by a double tap.
                        // Since GestureHandler removes and reposts this message, the icons vanish
                        // 300 ms after the last tap.
                        if (activity.forwardIcon != null && activity.forwardIcon.getVisibility() == View.VISIBLE) {
                            activity.forwardIcon.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                            ViewUtils.setVisibility(View.INVISIBLE, activity.forwardIcon);
                        }
                        if (activity.rewindIcon != null && activity.rewindIcon.getVisibility() == View.VISIBLE) {
                            activity.rewindIcon.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                            ViewUtils.setVisibility(View.INVISIBLE, activity.rewindIcon);
                        }
                        if (activity.infoPlayIcon != null && activity.infoPlayIcon.getVisibility() == View.VISIBLE) {
                            activity.infoPlayIcon.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                            ViewUtils.setVisibility(View.INVISIBLE, activity.infoPlayIcon);
                        }
                        break;
                    }
                    case 65: {
                        VideoActivity activity = (VideoActivity) this.callback;
                        // Clears the accumulated double-tap seek amounts and position so the next
                        // run of double taps counts from zero, then fades the two seek labels.
                        activity.rewindSeekTotal = 0;
                        activity.forwardSeekTotal = 0;
                        activity.seekPosition = 0L;
                        if (activity.forwardDoubleTapText.getVisibility() == View.VISIBLE) {
                            activity.forwardDoubleTapText.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                            ViewUtils.setVisibility(View.INVISIBLE, activity.forwardDoubleTapText);
                        }
                        if (activity.backwardDoubleTapText.getVisibility() == View.VISIBLE) {
                            activity.backwardDoubleTapText.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                            ViewUtils.setVisibility(View.INVISIBLE, activity.backwardDoubleTapText);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        return true;
    }
}
