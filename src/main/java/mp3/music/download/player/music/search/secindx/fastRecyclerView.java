/*
 * Extends a RecyclerView so it draws its own fast-scroll track, thumb and section popup after
 * normal drawing. On each draw, updateThumb derives the thumb position from the first visible
 * row's position, top offset and height, unless a drag is in progress. The view registers itself
 * as its own item touch listener. Every touch goes through handleTouch into FastScroller, whose
 * dragging flag decides whether the list takes the gesture away from its rows. FastScroller holds
 * the state that both draw and the touch code read.
 */
package mp3.music.download.player.music.search.secindx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.AppUtils;
import app.scroll.FastScroller;
import app.scroll.ItemMetrics;
import app.scroll.ScrollerState;

/**
 * A RecyclerView with a fast-scroll thumb at its side: dragging the thumb scrolls the list and
 * shows the adapter's section name (SectionNameProvider) in a popup.
 */
public class fastRecyclerView extends RecyclerView implements RecyclerView.OnItemTouchListener {
    public final FastScroller fastScroller;
    /**
     * Reused on every draw rather than allocated per frame.
     */
    public final ItemMetrics itemMetrics = new ItemMetrics();
    private int downX;
    private int downY;
    private int lastY;

    public fastRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fastScroller = new FastScroller(context, this, attrs);
        addOnItemTouchListener(this);
    }

    /**
     * Fills in the first visible row, its top offset and the row height.
     */
    public void computeItemMetrics(ItemMetrics metrics) {
        // A value of -1 marks that no metrics are available. updateThumb hides the thumb when it
        // sees it.
        metrics.span = -1;
        metrics.offset = -1;
        metrics.itemHeight = -1;
        if (getAdapter() == null || getAdapter().getItemCount() == 0 || getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        // In a grid, dividing the adapter position by the span count turns it into a row index.
        // For example, position 7 with 3 spans is row 2, and span holds that row index.
        metrics.span = getChildAdapterPosition(child);
        if (getLayoutManager() instanceof GridLayoutManager) {
            metrics.span = metrics.span / ((GridLayoutManager) getLayoutManager()).getSpanCount();
        }
        // The decorated top turns negative as the first row scrolls partly out of view.
        metrics.offset = getLayoutManager().getDecoratedTop(child);
        // The first visible child's height stands in for every row in the scroll calculation.
        metrics.itemHeight = child.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The thumb position is recomputed on every frame, just before it is drawn.
        updateThumb();
        Point thumb = fastScroller.thumbPosition;
        // A negative coordinate means moveThumb hid the thumb, because there is nothing to scroll.
        if (thumb.x < 0 || thumb.y < 0) {
            return;
        }
        Point offset = fastScroller.trackOffset;
        int left = thumb.x + offset.x;
        // Draws the track down the full height in the thumb's column, thumbHeight wide. The thumb
        // is drawn on top of it, thumbWidth long.
        canvas.drawRect(left, offset.y, left + fastScroller.thumbHeight, getHeight() + offset.y, fastScroller.trackPaint);
        canvas.drawRect(left, thumb.y + offset.y, left + fastScroller.thumbHeight, thumb.y + offset.y + fastScroller.thumbWidth, fastScroller.thumbPaintDefault);
        ScrollerState popup = fastScroller.state;
        // The popup is drawn only while it is faded in and has both text and a box.
        if (popup.textAlpha > 0 && popup.sectionText != null && !popup.sectionText.isEmpty() && !popup.dragBounds.isEmpty()) {
            // textAlpha runs from 0 to 1 and is scaled to 0..255, so 0.5 becomes 127.
            popup.thumbPaint.setAlpha((int) (popup.textAlpha * 255));
            popup.textPaint.setAlpha((int) (popup.textAlpha * 255));
            canvas.drawRoundRect(popup.dragBounds.left, popup.dragBounds.top, popup.dragBounds.right, popup.dragBounds.bottom,
                    popup.thumbRadius, popup.thumbRadius, popup.thumbPaint);
            canvas.drawText(popup.sectionText,
                    popup.dragBounds.centerX() - popup.textBounds.width() / 2f,
                    popup.dragBounds.centerY() + popup.textBounds.height() / 2f, popup.textPaint);
        }
    }

    /**
     * Places the thumb where the list is scrolled to; while the thumb is dragged it stays where
     * the finger put it.
     */
    private void updateThumb() {
        // During a drag, FastScroller has already placed the thumb under the finger.
        if (fastScroller.dragging) {
            return;
        }
        computeItemMetrics(itemMetrics);
        int itemCount = getAdapter() == null ? 0 : getAdapter().getItemCount();
        if (itemMetrics.span < 0 || itemMetrics.itemHeight <= 0) {
            fastScroller.moveThumb(-1, -1);
            return;
        }
        int rows = itemCount;
        if (getLayoutManager() instanceof GridLayoutManager) {
            // Rounds partial rows up: 10 items in 3 spans make 4 rows.
            rows = (int) Math.ceil(itemCount / (double) ((GridLayoutManager) getLayoutManager()).getSpanCount());
        }
        // Content height minus the visible height. With no padding, 100 rows of 50px and a 1000px
        // view, the range is 4000.
        int scrollRange = getPaddingTop() + rows * itemMetrics.itemHeight + getPaddingBottom() - getHeight();
        if (scrollRange <= 0) {
            fastScroller.moveThumb(-1, -1);
            return;
        }
        // Pixels already scrolled. At row 20 with 50px rows and an offset of -10, this is 20×50+10
        // = 1010. With a 40px thumb, thumbY = 1010/4000 × 960 ≈ 242.
        int scrolled = getPaddingTop() + itemMetrics.span * itemMetrics.itemHeight - itemMetrics.offset;
        int thumbY = (int) ((float) scrolled / scrollRange * (getHeight() - fastScroller.thumbWidth));
        // The thumb sits at the left edge in right-to-left layouts.
        int thumbX = AppUtils.isRtl(getResources()) ? 0 : getWidth() - fastScroller.thumbHeight;
        // Clamping keeps the whole thumb inside the view.
        fastScroller.moveThumb(thumbX, Math.max(0, Math.min(thumbY, getHeight() - fastScroller.thumbWidth)));
    }

    private boolean handleTouch(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The down point is kept for the whole gesture, and FastScroller receives it with every
        // later event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
        }
        lastY = y;
        fastScroller.handleTouch(downX, downY, event, lastY);
        // Returning true from interception takes the rest of the gesture from the rows. The
        // remaining events then arrive in onTouchEvent.
        return fastScroller.dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        return handleTouch(event);
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // The result is ignored here, because only the intercept step uses it.
        handleTouch(event);
    }

    /**
     * Nothing is reset when a row asks the list not to intercept. The next ACTION_DOWN records a
     * fresh down point.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }
}
