/*
 * Draws a white, filled, two-part icon whose shape and rotation depend on a progress value, so
 * animating progress morphs between two icon shapes. onBoundsChange derives the geometry from the
 * drawable's size. draw rebuilds two closed paths from that geometry and progress on every frame.
 * createAnimator drives progress through PROGRESS_PROPERTY, which stores each value and
 * invalidates the drawable.
 */
package app.ads;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import audio.AudioFormats;

import app.scroll.AnimationListener;

/**
 * Creates a drawable, which morphs from play to pause icons and vice versa.
 */
public final class PlayPauseDrawable extends Drawable {

  /**
   * Animatable handle for progress: kind 0 makes PlayPauseProperty read this drawable's progress
   * field, write it on each set and invalidate the drawable.
   */
  public static final PlayPauseProperty PROGRESS_PROPERTY = new PlayPauseProperty(Float.class, "progress",0);

  public final Path firstPath = new Path();
  public final Path secondPath = new Path();
  public final Paint paint = new Paint();
  public final RectF bounds = new RectF();

  public float width;
  public float height;
  public float gap;
  public float stemHeight;
  public float pauseOffset;

  public float progress;
  public boolean reversed;

  public PlayPauseDrawable(Context context) {
    context.getResources();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.WHITE);
  }

  @Override
  public void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    this.bounds.set(bounds);

    // Geometry scales with the bounds: for 100x100 bounds, gap is 10, stemHeight is 45 and
    // pauseOffset is 12.5.
    width = this.bounds.width();
    height = this.bounds.height();
    gap = width / 10;
    stemHeight = height * .45f;
    pauseOffset = width / 8;
  }

  public static float interpolate(float start, float end, float ratio) {
    return AudioFormats.lerp(end, start, ratio, start);
  }

  public ObjectAnimator createAnimator() {
    float fromValue = reversed ? 1 : 0;
    float toValue = reversed ? 0 : 1;
    ObjectAnimator animator = ObjectAnimator.ofFloat(PlayPauseDrawable.this, PROGRESS_PROPERTY, fromValue, toValue);
    animator.addListener(new AnimationListener(1, this));
    return animator;
  }

  @Override
  public void draw(Canvas canvas) {
    // The paths are reused across frames; rewind empties them but keeps their storage, so each
    // frame starts from blank paths.
    firstPath.rewind();
    secondPath.rewind();

    float firstPauseOffset = interpolate(pauseOffset, 0, progress);
    float secondPauseOffset = interpolate(gap, stemHeight / 2, progress);
    float leftBar1 = interpolate(0f, secondPauseOffset, progress);
    float totalWidth = secondPauseOffset * 2 + firstPauseOffset;
    float secondBarX = firstPauseOffset + secondPauseOffset;
    float secondBarTop = interpolate(totalWidth, secondBarX, progress);

    firstPath.moveTo(0, 0);
    firstPath.lineTo(leftBar1, -stemHeight);
    firstPath.lineTo(secondPauseOffset, -stemHeight);
    firstPath.lineTo(secondPauseOffset, 0);
    firstPath.close();

    secondPath.moveTo(secondBarX, 0);
    secondPath.lineTo(secondBarX, -stemHeight);
    secondPath.lineTo(secondBarTop, -stemHeight);
    secondPath.lineTo(totalWidth, 0);
    secondPath.close();

    // The translation and rotation are saved and then restored, so they affect only these two
    // paths and not later drawing on the shared canvas.
    canvas.save();
    canvas.translate(interpolate(0, stemHeight / 8, progress), 0);

    float firstDegrees = reversed ? 90 : 0;
    float firstRatio = reversed ? 1 - progress : progress;
    canvas.rotate(interpolate(firstDegrees, firstDegrees + 90, firstRatio), width / 2, height / 2);
    // Centers the shapes: shifts left of center by half their total width and puts the baseline
    // stemHeight/2 below center, so the shapes, which rise stemHeight above y = 0, sit vertically
    // centered.
    canvas.translate(width / 2 - totalWidth / 2, height / 2 + stemHeight/2);
    canvas.drawPath(firstPath, paint);
    canvas.drawPath(secondPath, paint);
    canvas.restore();
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
    invalidateSelf();
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
    invalidateSelf();
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

}
