/*
 * Draws text with an outline. onDraw first paints the normal text, then repaints it with a stroke
 * paint in the configured colour and width. During the second pass the compound drawables and
 * shadow are removed and then restored. drawingStroke makes the padding getters return values
 * captured before the pass and blocks the redraw and layout requests that the temporary setters
 * would trigger.
 */
package mp3.music.download.player.music.search.vid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.media.AttrIds;

public class StrokeTextView extends AppCompatTextView {

    public boolean drawingStroke = false;
    public int[] textPaddings;
    public Integer strokeColor;
    public float strokeWidth;
    public Paint.Join strokeJoin;

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStrokeAttributes(attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStrokeAttributes(attrs);
    }

    /**
     * Stroke settings are read only when index 0 of the styled attributes is present. Width comes
     * from index 2 with a default of 1 px, colour from index 0 with a default of black, and the
     * join is always miter. Without index 0, strokeColor stays null and no outline is drawn.
     */
    public final void readStrokeAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.iconAttrIds);
            if (a.hasValue(0)) {
                float strokeWidth = a.getDimensionPixelSize(2, 1);
                int strokeColor = a.getColor(0, Color.BLACK);
                Paint.Join strokeJoin = Paint.Join.MITER;
                this.strokeWidth = strokeWidth;
                this.strokeColor = strokeColor;
                this.strokeJoin = strokeJoin;
            }
            a.recycle();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paddings are captured before the drawables are removed, because removing them changes
        // the compound paddings and would shift the stroked text away from the filled text.
        textPaddings = new int[]{getCompoundPaddingLeft(), getCompoundPaddingRight(), getCompoundPaddingTop(), getCompoundPaddingBottom()};
        drawingStroke = true;

        int oldTextColor = getCurrentTextColor();
        // Compound drawables and the shadow are removed here and restored after the stroke pass.
        Drawable[] oldDrawables = getCompoundDrawables();
        float oldShadowRadius = getShadowRadius();
        float oldShadowDx = getShadowDx();
        float oldShadowDy = getShadowDy();
        int oldShadowColor = getShadowColor();
        setCompoundDrawables(null, null, null, null);
        setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        setTextColor(oldTextColor);

        if (this.strokeColor != null) {
            Paint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(this.strokeJoin);
            paint.setStrokeMiter(0.0f);

            setTextColor(this.strokeColor.intValue());
            paint.setStrokeWidth(this.strokeWidth);

            // Second draw with the stroke style, laid over the fill drawn at the top of the
            // method. FILL is restored right after so later draws are not outlined.
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);

            setTextColor(oldTextColor);
        }
        setCompoundDrawables(oldDrawables[0], oldDrawables[1], oldDrawables[2], oldDrawables[3]);
        setShadowLayer(oldShadowRadius, oldShadowDx, oldShadowDy, oldShadowColor);
        drawingStroke = false;
    }

    /**
     * While the stroke pass runs, these getters return the padding captured at its start instead
     * of the padding without drawables.
     */
    @Override
    public final int getCompoundPaddingLeft() {
        return !drawingStroke ? super.getCompoundPaddingLeft() : textPaddings[0];
    }

    @Override
    public final int getCompoundPaddingRight() {
        return !drawingStroke ? super.getCompoundPaddingRight() : textPaddings[1];
    }

    @Override
    public final int getCompoundPaddingTop() {
        return !drawingStroke ? super.getCompoundPaddingTop() : textPaddings[2];
    }

    @Override
    public final int getCompoundPaddingBottom() {
        return !drawingStroke ? super.getCompoundPaddingBottom() : textPaddings[3];
    }

    /**
     * The setters used in the stroke pass request redraws. Skipping those requests while
     * drawingStroke is set keeps onDraw from scheduling itself again.
     */
    @Override
    public final void invalidate() {
        if (!drawingStroke) {
            super.invalidate();
        }
    }

    @Override
    public final void postInvalidate() {
        if (!drawingStroke) {
            super.postInvalidate();
        }
    }

    @Override
    public final void requestLayout() {
        if (!drawingStroke) {
            super.requestLayout();
        }
    }

    @Override
    public final void invalidate(Rect dirty) {
        if (!drawingStroke) {
            super.invalidate(dirty);
        }
    }

    @Override
    public final void postInvalidate(int left, int top, int right, int bottom) {
        if (!drawingStroke) {
            super.postInvalidate(left, top, right, bottom);
        }
    }

    @Override
    public final void invalidate(int l, int t, int r, int b) {
        if (!drawingStroke) {
            super.invalidate(l, t, r, b);
        }
    }
}
