/*
 * Lays out tab views in a row and paints a coloured bar under the selected tab plus a divider
 * along the bottom edge. Callers set selectedPosition and positionOffset and then call
 * invalidate(). onDraw then slides the bar between the selected tab and the next one as the offset
 * grows from 0 toward 1. It also blends the bar colour, taking colours from the int array in
 * palette.target by tab index modulo its length.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import app.versions.CastSessionListener;

/**
 * This class is responsible for drawing the indicator and divider
 */
public final class TabIndicatorView extends LinearLayout {

    public int selectedPosition;
    /**
     * Fraction of the way from selectedPosition toward the next tab; 0 places the bar exactly
     * under the selected tab.
     */
    public float positionOffset;
    public final CastSessionListener palette;
    public final int bottomOffset;
    public final Paint dividerPaint;
    public final int indicatorHeight;
    public final Paint indicatorPaint;

    public TabIndicatorView(Context context) {
        super(context, null);
        // ViewGroups skip onDraw by default; clearing this flag lets the bar and divider be
        // painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;
        // divider uses the foreground colour at about 15% opacity
        final int dividerColor = Color.argb(38, Color.red(themeForegroundColor),
                Color.green(themeForegroundColor), Color.blue(themeForegroundColor));

        palette = new CastSessionListener();
        // A one-element palette. While target holds this array, every tab gets the same colour and
        // the blend in onDraw finds no difference.
        palette.target = new int[]{-13388315};

        bottomOffset = (int) (0.0f * density);

        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);

        // Bar thickness of 3 dp in pixels. bottomOffset likewise gives the divider's height in
        // pixels.
        indicatorHeight = (int) (3 * density);
        indicatorPaint = new Paint();

    }

    @Override
    public void onDraw(Canvas canvas) {
        final int height = getHeight();
        int indicatorLeft;
        int indicatorRight;
        int indicatorColor;

        if (getChildCount() > 0) {
            // Draw the indicator line
            final View currentTab = getChildAt(selectedPosition);
            indicatorLeft = currentTab.getLeft();
            indicatorRight = currentTab.getRight();

            // Using the colors we've given, use the position to gradually get
            // the next color
            int[] colors = (int[]) palette.target;
            indicatorColor = colors[selectedPosition % colors.length];
            // Only mid-swipe and when a next tab exists, so getChildAt(selectedPosition + 1) stays
            // in range.
            if ((positionOffset > 0.f) && (selectedPosition < (getChildCount() - 1))) {

                int[] nextColors = (int[]) palette.target;
                int nextColor = nextColors[(selectedPosition + 1) % nextColors.length];
                if (indicatorColor != nextColor) {
                    float positionOffset2 = 1.f - positionOffset;

                    // Each channel is weighted toward nextColor by positionOffset. Color.rgb makes
                    // the result opaque.
                    indicatorColor = Color.rgb(
                            (int) ((Color.red(nextColor) * positionOffset) + (Color.red(indicatorColor) * positionOffset2)),
                            (int) ((Color.green(nextColor) * positionOffset) + (Color.green(indicatorColor) * positionOffset2)),
                            (int) ((Color.blue(nextColor) * positionOffset) + (Color.blue(indicatorColor) * positionOffset2)));
                }
                // So we'll also smoothly interpolate the highlight position
                final View nextTab = getChildAt(selectedPosition + 1);
                // For example, at offset 0.25 with the current tab spanning 0..100 and the next
                // 100..200, the bar spans 25..125.
                indicatorLeft = (int) ((positionOffset * nextTab.getLeft())
                        + ((1.f - positionOffset) * indicatorLeft));
                indicatorRight = (int) ((positionOffset * nextTab.getRight())
                        + ((1.f - positionOffset) * indicatorRight));

            }

            indicatorPaint.setColor(indicatorColor);
            canvas.drawRect(indicatorLeft, height - indicatorHeight, indicatorRight,
                    height, indicatorPaint);

        }


        // Divider along the bottom edge
        canvas.drawRect(0, height - bottomOffset, getWidth(), height, dividerPaint);
    }
}
