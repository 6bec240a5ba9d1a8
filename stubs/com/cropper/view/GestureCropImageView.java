/*
 * Shows a bitmap under a matrix the user drags and pinches, and shades everything outside a
 * centred square of 90% of the shorter side. It crops that square into a bitmap of a given size.
 */
package com.cropper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import app.video.listener.GestureHandler;
import app.video.listener.ScaleGestureHandler;

/**
 * Stand-in for the crop view of the uCrop image-crop library (GestureCropImageView), which no
 * registry serves. It shows an image that the user drags, pinches and double-taps (through the
 * app's GestureHandler kind 3 and ScaleGestureHandler), and crops what lies inside the centred
 * square. Member names are uCrop's own, which those listeners use.
 */
public class GestureCropImageView extends AppCompatImageView {

    public final Matrix mCurrentImageMatrix = new Matrix();
    public float mMaxScale = 10f;
    public float mMinScale = 1f;
    public int mDoubleTapScaleSteps = 5;
    public Runnable mZoomImageToPositionRunnable;
    public float mMidPntX;
    public float mMidPntY;

    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureHandler(3, this), null, true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureHandler(1, this));
        shadePaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(0xFFFFFFFF);
    }

    /** The scale that the matrix applies to the image. */
    public float getMatrixScale(Matrix matrix) {
        matrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /** Moves the image by dx, dy. */
    public void postTranslate(float dx, float dy) {
        mCurrentImageMatrix.postTranslate(dx, dy);
        setImageMatrix(mCurrentImageMatrix);
        invalidate();
    }

    /** Scales the image by factor around px, py, kept within mMinScale..mMaxScale. */
    public void postScale(float factor, float px, float py) {
        float current = getMatrixScale(mCurrentImageMatrix);
        // Out-of-range scales are clamped to the nearest bound here, while uCrop's postScale skips
        // any scale that would pass mMinScale or mMaxScale.
        float target = Math.max(mMinScale, Math.min(mMaxScale, current * factor));
        mCurrentImageMatrix.postScale(target / current, target / current, px, py);
        setImageMatrix(mCurrentImageMatrix);
        invalidate();
    }

    /** The square that is cropped: centred, 90% of the shorter side. */
    public RectF getCropRect() {
        float side = Math.min(getWidth(), getHeight()) * 0.9f;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        return new RectF(left, top, left + side, top + side);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Smallest scale at which the image covers the crop square, centred on it. */
    private void fitImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF crop = getCropRect();
        mMinScale = Math.max(crop.width() / bitmap.getWidth(), crop.height() / bitmap.getHeight());
        mMaxScale = mMinScale * 10f;
        mCurrentImageMatrix.reset();
        mCurrentImageMatrix.postScale(mMinScale, mMinScale);
        mCurrentImageMatrix.postTranslate(crop.centerX() - bitmap.getWidth() * mMinScale / 2f, crop.centerY() - bitmap.getHeight() * mMinScale / 2f);
        setImageMatrix(mCurrentImageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            mMidPntX = (event.getX(0) + event.getX(1)) / 2f;
            mMidPntY = (event.getY(0) + event.getY(1)) / 2f;
        }
        // Unlike uCrop, there is no rotation detector, and lifting the finger does not move the
        // image back to cover the crop bounds.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF crop = getCropRect();
        canvas.drawRect(0, 0, getWidth(), crop.top, shadePaint);
        canvas.drawRect(0, crop.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, shadePaint);
        canvas.drawRect(crop.right, crop.top, getWidth(), crop.bottom, shadePaint);
        canvas.drawRect(crop, framePaint);
    }

    /** The part of the image inside the crop square, as a size x size bitmap; null without image. */
    public Bitmap getCroppedBitmap(int size) {
        if (bitmap == null) {
            return null;
        }
        RectF crop = getCropRect();
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(0xFF000000);
        float ratio = size / crop.width();
        canvas.scale(ratio, ratio);
        canvas.translate(-crop.left, -crop.top);
        canvas.drawBitmap(bitmap, mCurrentImageMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
