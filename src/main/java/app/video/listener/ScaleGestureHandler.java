/*
 * Translates pinch events into scaling for one target chosen by mode. bigframe receives the
 * per-event factor and, at pinch start, its span, matrix snapshot and focus point.
 * GestureCropImageView is scaled directly on each event.
 */
package app.video.listener;

import android.view.ScaleGestureDetector;
import android.view.View;

import com.cropper.view.GestureCropImageView;

import mp3.music.download.player.music.search.vid.widget.bigframe;

/** Pinch handling: mode 0 drives a bigframe, any other mode a GestureCropImageView. */
public final class ScaleGestureHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final int mode;
    public final View target;

    public ScaleGestureHandler(int mode, View target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        switch(this.mode) {
            case 0:
                ((bigframe)this.target).scale = detector.getScaleFactor();
                return true;
            default:
                float f = detector.getScaleFactor();
                GestureCropImageView view = (GestureCropImageView)this.target;
                // Scales around the view's stored pinch mid point, not the gesture focus point.
                view.postScale(f, view.mMidPntX, view.mMidPntY);
                return true;
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        switch(this.mode) {
            case 0:
                ((bigframe)this.target).baseScale = detector.getCurrentSpan();
                if(((bigframe)this.target).baseScale > 10.0F) {
                    ((bigframe)this.target).tempMatrix.set(((bigframe)this.target).matrix);
                    ((bigframe)this.target).lastPoint.set(detector.getFocusX(), detector.getFocusY());
                    return true;
                }
                return true;
            default:
                return super.onScaleBegin(detector);
        }
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        switch(this.mode) {
            case 0:
                break;
            default:
                super.onScaleEnd(detector);
                break;
        }
    }
    
    private final void handleScale(ScaleGestureDetector sc) {
    	
    }
}
