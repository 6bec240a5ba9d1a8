/* Stand-in for com.google.android.support:wearable (the Wear UI library, not served by a registry):
 * one dot per page of a GridViewPager, the current one filled white, the others grey. */
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DotsPageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int dotSpacing;
    private GridViewPager pager;

    public DotsPageIndicator(Context context) {
        this(context, null);
    }

    public DotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
        dotSpacing = (int) (4 * radius);
    }

    public void setDotSpacing(int spacing) {
        dotSpacing = spacing;
        requestLayout();
        invalidate();
    }

    public void setPager(GridViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        pager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(ViewPager viewPager, androidx.viewpager.widget.PagerAdapter oldAdapter,
                                         androidx.viewpager.widget.PagerAdapter newAdapter) {
                requestLayout();
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    /**
     * The stub counts the pages of every row together, whereas the Wear library's indicator shows
     * dots only for the columns of the current row.
     */
    private int pageCount() {
        return pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.max(pageCount(), 1) * dotSpacing + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        float x = (getWidth() - count * dotSpacing) / 2f + dotSpacing / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The dot colours are fixed here, whereas the Wear library's indicator lets the app
            // set them.
            paint.setColor(i == pager.getCurrentItem() ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + i * dotSpacing, y, radius, paint);
        }
    }
}
