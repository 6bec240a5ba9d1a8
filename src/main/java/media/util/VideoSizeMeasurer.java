/*
 * Works out the on-screen size of a video from the parent's measure specs and the video's own
 * size, sample aspect ratio, rotation and scale mode. A caller sets the public video fields first,
 * then calls measure and reads measuredWidth and measuredHeight. Rotation by 90 or 270 swaps the
 * specs first, so the results come out in that swapped frame. Under AT_MOST on both sides, the
 * scale mode picks the aspect ratio and decides whether to fill, fit or cap at native size. The
 * other spec mixes fit by native aspect alone.
 */
package media.util;

import android.view.View;

import java.lang.ref.WeakReference;

public final class VideoSizeMeasurer {
    public int measuredHeight;
    public int measuredWidth;
    public int rotation;
    public int sarDen;
    public int sarNum;
    /**
     * Mode 3 skips all fitting. Modes 4 and 5 force fixed aspect ratios. Mode 1 fills the box.
     * Mode 0 fits inside it, and any other value caps at native size.
     */
    public int scaleMode = 0;
    public int videoHeight;
    public int videoWidth;

    public VideoSizeMeasurer(View view) {
        new WeakReference<>(view);
    }

    public final void measure(int width, int height) {
        int rotation = this.rotation;
        // A sideways video swaps the two measure specs
        if (rotation == 90 || rotation == 270) {
            int swap = height;
            height = width;
            width = swap;
        }
        // These defaults are used only when the video size is still unknown (zero or negative).
        int defaultWidth = View.getDefaultSize(this.videoWidth, width);
        int defaultHeight = View.getDefaultSize(this.videoHeight, height);
        // With mode 3 the incoming spec values, swapped if rotated, are stored as they are,
        // without decoding mode or size.
        if (this.scaleMode != 3) {
            if (this.videoWidth > 0 && this.videoHeight > 0) {
                int widthMode = View.MeasureSpec.getMode(width);
                width = View.MeasureSpec.getSize(width);
                int heightMode = View.MeasureSpec.getMode(height);
                height = View.MeasureSpec.getSize(height);
                // With both sides bounded, the video is fitted to the box by aspect ratio.
                if (widthMode == View.MeasureSpec.AT_MOST && heightMode == View.MeasureSpec.AT_MOST) {
                    float availableWidth = width;
                    float availableHeight = height;
                    float displayAspect = availableWidth / availableHeight;
                    int scaleMode = this.scaleMode;
                    float aspect;
                    // Mode 4 forces 16:9 and mode 5 forces 4:3, both inverted for sideways
                    // rotation. Every other mode uses the frame ratio scaled by the sample aspect
                    // ratio when both of its parts are positive. Example: a 720x576 frame with SAR
                    // 16/11 gives 1.25 * 16 / 11, about 1.818.
                    if (scaleMode != 4) {
                        if (scaleMode != 5) {
                            aspect = (float) this.videoWidth / this.videoHeight;
                            int sarNum = this.sarNum;
                            if (sarNum > 0) {
                                int sarDen = this.sarDen;
                                if (sarDen > 0) {
                                    aspect = aspect * sarNum / sarDen;
                                }
                            }
                        } else {
                            int currentRotation = this.rotation;
                            if (currentRotation != 90 && currentRotation != 270) {
                                aspect = 1.3333334F;
                            } else {
                                aspect = 0.75F;
                            }
                        }
                    } else {
                        int currentRotation = this.rotation;
                        if (currentRotation != 90 && currentRotation != 270) {
                            aspect = 1.7777778F;
                        } else {
                            aspect = 0.5625F;
                        }
                    }
                    // "wider" means the video is wider in proportion than the available box.
                    boolean wider = aspect > displayAspect;
                    if (scaleMode != 0) {
                        // Fill mode: the side that overflows grows past the box. Example: a
                        // 1080x1920 box (aspect 0.5625) with a 16:9 video is wider, so width
                        // becomes 1920 * 1.7778, about 3413, and height stays 1920.
                        if (scaleMode == 1) {
                            if (wider) {
                                width = (int) (availableHeight * aspect);
                                this.measuredWidth = width;
                                this.measuredHeight = height;
                                return;
                            }
                            height = (int) (availableWidth / aspect);
                            this.measuredWidth = width;
                            this.measuredHeight = height;
                            return;
                        }
                        // Native-cap mode: the limiting side is clamped to the video's own pixel
                        // size, so the video is never scaled up, and the other side follows the
                        // aspect.
                        if (scaleMode != 4 && scaleMode != 5) {
                            if (wider) {
                                width = Math.min(this.videoWidth, width);
                                height = (int) (width / aspect);
                                this.measuredWidth = width;
                                this.measuredHeight = height;
                                return;
                            }
                            height = Math.min(this.videoHeight, height);
                            width = (int) (height * aspect);
                            this.measuredWidth = width;
                            this.measuredHeight = height;
                            return;
                        }
                    }
                    // Fit mode, shared by modes 0, 4 and 5: the limiting side shrinks. Example: a
                    // 1080x1920 box with 16:9 is wider, so height becomes 1080 / 1.7778, about
                    // 607, and width stays 1080.
                    if (!wider) {
                        width = (int) (availableHeight * aspect);
                    } else {
                        height = (int) (availableWidth / aspect);
                    }
                } else if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
                    int videoWidth = this.videoWidth;
                    int scaledByHeight = videoWidth * height;
                    int videoHeight = this.videoHeight;
                    int scaledByWidth = width * videoHeight;
                    if (scaledByHeight < scaledByWidth) {
                        width = scaledByHeight / videoHeight;
                    } else if (scaledByHeight > scaledByWidth) {
                        height = scaledByWidth / videoWidth;
                    }
                } else if (widthMode == View.MeasureSpec.EXACTLY) {
                    // The width is fixed, so the height follows the aspect. Under AT_MOST it is
                    // kept only if it fits the bound, otherwise the bound itself is used.
                    int fittedHeight = this.videoHeight * width / this.videoWidth;
                    if (heightMode != View.MeasureSpec.AT_MOST || fittedHeight <= height) {
                        height = fittedHeight;
                    }
                } else if (heightMode == View.MeasureSpec.EXACTLY) {
                    int fittedWidth = this.videoWidth * height / this.videoHeight;
                    if (widthMode != View.MeasureSpec.AT_MOST || fittedWidth <= width) {
                        width = fittedWidth;
                    }
                } else {
                    int videoWidth = this.videoWidth;
                    int videoHeight = this.videoHeight;
                    int fittedWidth;
                    if (heightMode == View.MeasureSpec.AT_MOST && videoHeight > height) {
                        fittedWidth = height * videoWidth / videoHeight;
                    } else {
                        fittedWidth = videoWidth;
                        height = videoHeight;
                    }
                    if (widthMode == View.MeasureSpec.AT_MOST && fittedWidth > width) {
                        height = videoHeight * width / videoWidth;
                    } else {
                        width = fittedWidth;
                    }
                }
            } else {
                width = defaultWidth;
                height = defaultHeight;
            }
        }
        // The results are read by the caller from these fields, since measure returns nothing.
        this.measuredWidth = width;
        this.measuredHeight = height;
    }
}
