/*
 * Turns GestureDetector callbacks into actions on one target chosen by mode. For bigframe it takes
 * gesture-start snapshots and pans. For the AudioEditor behind an EditorGraph it scrolls by fling.
 * For VideoActivity it seeks by tap zone, toggles playback and shows or hides controls. For
 * GestureCropImageView it runs an animated double-tap zoom and pans. Any pairing of mode and
 * callback not handled here falls through to SimpleOnGestureListener's defaults. The state lives
 * on the targets, which each branch reads and writes directly.
 */
package app.video.listener;

import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cropper.view.GestureCropImageView;

import crop.ZoomAnimator;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.cutter.AudioEditor;
import mp3.music.download.player.music.search.cutter.EditorGraph;
import mp3.music.download.player.music.search.vid.VideoActivity;
import mp3.music.download.player.music.search.vid.widget.bigframe;
import util.ViewUtils;

/**
 * Shared gesture listener; the mode selects the target: 0 bigframe, 1 EditorGraph,
 * 2 VideoActivity, 3 GestureCropImageView. (Mode 4, the fling-to-remove of a drag-sort list
 * library, is kept out of the build: src/main/java-out/app/video/listener/GestureHandler.case4.txt.)
 */
public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    public final Object target;
    public final int mode;

    public GestureHandler(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        switch(this.mode) {
            case 0:
                return super.onDoubleTap(motionEvent);
            case 1:
                return super.onDoubleTap(motionEvent);
            case 2:
                VideoActivity activity = (VideoActivity)this.target;
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Raw X is screen-absolute and is also saved as touchStartX. With a 1080 px
                // display the integer bounds are 1080*5/7=771 and 1080*3/7=462, so a tap at x=900
                // fast-forwards, one at x=300 rewinds and one at x=500 toggles playback.
                int n = (int) (activity.touchStartX = motionEvent.getRawX());
                int width = displayMetrics.widthPixels;
                // Right part of the screen seeks forward, left part backward, the middle toggles playback
                if(n > width * 5 / 7) {
                    activity.fastForwardOrRewind(true);
                } else if(n < width * 3 / 7) {
                    activity.fastForwardOrRewind(false);
                } else {
                    try {
                        // isPlaying is read before toggling, so the icon shows the action taken:
                        // pause while pausing, play while resuming. If the read throws, the
                        // previous isPlaying value decides the toggle.
                        activity.isPlaying = activity.videoView.isPlaying();
                        if(activity.isPlaying) {
                            activity.infoPlayIcon.setImageResource(R.drawable.noti_pause);
                        } else {
                            activity.infoPlayIcon.setImageResource(R.drawable.noti_play);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    // Playback is toggled only when a media host exists, but the icon is shown
                    // either way.
                    if(activity.videoView.mediaHost != null) {
                        if(activity.isPlaying) {
                            activity.pausePlayback();
                        } else {
                            activity.resumePlayback();
                        }
                    }
                    ViewUtils.setVisibility(View.VISIBLE, activity.infoPlayIcon);
                    // Removing any pending 64 first restarts the 300 ms timer, so quick repeated
                    // taps keep the icon up until 300 ms after the last one.
                    activity.handler.removeMessages(64);
                    activity.handler.sendMessageDelayed(activity.handler.obtainMessage(64), 300L);
                }
                return true;
            case 3:
                GestureCropImageView imageView = (GestureCropImageView)this.target;
                float f = imageView.getMatrixScale(imageView.mCurrentImageMatrix);
                // Steps one mDoubleTapScaleSteps-th of the max/min zoom range geometrically; with
                // max/min = 4 and 2 steps a double tap doubles the scale.
                float targetScale = f * (float)Math.pow(imageView.mMaxScale / imageView.mMinScale, 1.0F / imageView.mDoubleTapScaleSteps);
                float centerX = motionEvent.getX();
                float centerY = motionEvent.getY();
                // Clamped so the double tap never zooms beyond mMaxScale.
                targetScale = targetScale > imageView.mMaxScale?imageView.mMaxScale:targetScale;
                float scale = imageView.getMatrixScale(imageView.mCurrentImageMatrix);
                // With mMinScale 1, mMaxScale 4, two steps and a current scale of 3, the target is
                // 6, clamped to 4. ZoomAnimator then gets start 3 and delta 1, centered on the
                // tap.
                imageView.mZoomImageToPositionRunnable = new ZoomAnimator(imageView, scale, targetScale - scale, centerX, centerY);
                imageView.post(imageView.mZoomImageToPositionRunnable);
                return super.onDoubleTap(motionEvent);
        }
        return super.onDoubleTap(motionEvent);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        switch(this.mode) {
            case 0:
                ((bigframe)this.target).tempMatrix.set(((bigframe)this.target).matrix);
                ((bigframe)this.target).downPoint.set(motionEvent.getX(), motionEvent.getY());
                return true;
            case 1:
                return super.onDown(motionEvent);
        }
        return super.onDown(motionEvent);
    }
    @Override
    public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
        switch(this.mode) {
            case 0:
                return true;
            case 1:
                AudioEditor cut = ((EditorGraph)this.target).editor;
                // Ends the drag and anchors targetOffset at the current offset. It then hands
                // updateDisplay a velocity that is negated and truncated to int: a leftward fling
                // of -800.7 px/s becomes +800.
                cut.dragging = false;
                cut.targetOffset = cut.offset;
                cut.flingVelocity = (int)-velocityX;
                cut.updateDisplay();
                return true;
        }
        return super.onFling(motionEvent1, motionEvent2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float distanceX, float distanceY) {
        switch(this.mode) {
            case 0:
                ((bigframe)this.target).matrix.postTranslate(-1.0F * distanceX, -1.0F * distanceY);
                return true;
            case 1:
                return super.onScroll(motionEvent1, motionEvent2, distanceX, distanceY);
            case 3:
                ((GestureCropImageView)this.target).postTranslate(-distanceX, -distanceY);
                return true;
        }
        return super.onScroll(motionEvent1, motionEvent2, distanceX, distanceY);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        switch(this.mode) {
            case 0:
                return super.onSingleTapConfirmed(motionEvent);
            case 1:
                return super.onSingleTapConfirmed(motionEvent);
            case 2:
                VideoActivity activity = (VideoActivity)this.target;
                // A tap toggles the controls only in gestureMode 0 with no volume gesture running,
                // and controlsTimeout is reset to 0 before showControls(0). The default result is
                // returned in every case.
                if(activity.gestureMode == 0 && !activity.volumeGestureActive) {
                    if(!activity.controlsVisible) {
                        activity.controlsTimeout = 0;
                        activity.showControls(0);
                    } else {
                        activity.hideControls(true);
                    }
                }
                return super.onSingleTapConfirmed(motionEvent);
        }
        return super.onSingleTapConfirmed(motionEvent);
    }
}
