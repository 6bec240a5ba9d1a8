/*
 * Frame layout that draws its children through a zoom and pan matrix. Scale and gesture detectors
 * are built with handlers that receive this frame, and dispatchDraw applies the matrix's
 * translation and scale to the canvas. scale and baseScale track the zoom level, getZoomPercent
 * reports it and resetZoom returns to identity.
 */
package mp3.music.download.player.music.search.vid.widget;

import app.video.listener.ScaleGestureHandler;
import app.video.listener.GestureHandler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;

public class bigframe   extends FrameLayout {
    public final ScaleGestureDetector    scaleDetector;
   public boolean                                  touchLocked;
    public       float                              scale = 1.0f;
    public final GestureDetectorCompat              gestureDetector;
    public final PointF                             downPoint = new PointF();
    public final PointF                             lastPoint = new PointF();
    public       float                              baseScale = 1.0F;

    public Matrix matrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    public Matrix tempMatrix = new Matrix();

    public boolean isScaling = false;
    public boolean isPanning = false;
    public boolean gestureHandled = false;





    /**
     * Both constructors build the same two detectors; the fields are final, so each constructor
     * must set them.
     */
    public bigframe(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        ScaleGestureHandler s_listener = new ScaleGestureHandler(0,this);
        GestureHandler gstr_listener = new GestureHandler(0,this);
        this.scaleDetector = new ScaleGestureDetector(context, s_listener);
        this.gestureDetector = new GestureDetectorCompat(context, gstr_listener);
    }

    public bigframe(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScaleGestureHandler s_listener = new ScaleGestureHandler(0,this);
        GestureHandler gstr_listener = new GestureHandler(0,this);
        this.scaleDetector = new ScaleGestureDetector(context, s_listener);
        this.gestureDetector = new GestureDetectorCompat(context, gstr_listener);
    }
    /**
     * Multiplies the matrix x scale by scale and maps the result to a percentage clamped to
     * 25..500. For example, 1.0 × 1.0 gives 100, 0.1 × 1.0 gives 10 and is raised to 25, and 2.0 ×
     * 3.0 gives 600 and is cut to 500.
     */
    public final int getZoomPercent() {
        float[] fArr = new float[9];
        matrix.getValues(fArr);
        int zoomPercent = (int) ((fArr[0] * scale / 5.0f) * 500.0f);
        if (zoomPercent > 500) {
            zoomPercent = 500;
        }
        int i = 25;
        if (zoomPercent >= 25) {
            i = zoomPercent;
        }
        return i;
    }
    /**
     * Acts only when scale differs from 1. Fresh identity matrices replace all three, and
     * invalidate redraws the children unscaled.
     */
    public final void resetZoom() {
        if (this.scale != 1.0f) {
            this.scale = 1.0f;
            this.baseScale = 1.0f;
            matrix = new Matrix();
            savedMatrix = new Matrix();
            tempMatrix = new Matrix();
            invalidate();
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // Only indices 0 and 4 (scale) and 2 and 5 (translation) are used, so any rotation or skew
        // in the matrix is not drawn. save and restore keep the transform from reaching anything
        // drawn afterwards.
        float[] fArr = new float[9];
        matrix.getValues(fArr);

        canvas.save();
        canvas.translate(fArr[2], fArr[5]);
        canvas.scale(fArr[0], fArr[4]);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
