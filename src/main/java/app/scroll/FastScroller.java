/*
 * Drives a fast-scroll thumb and a section popup for a fastRecyclerView. The constructor builds a
 * ScrollerState and paints from themed attributes, registers a FastScrollerScrollListener, and
 * schedules redrawRunnable after hideDelay when autoHide is on. handleTouch turns down, move and
 * up events into a drag: it maps the finger's y to a scroll position, asks a SectionNameProvider
 * adapter for the popup text, and invalidates the old and new popup areas. moveThumb and
 * setOffsetX repaint the thumb strip when its position or sideways offset changes, and the scroll
 * listener animates offsetX through the getter and setter pair.
 */
package app.scroll;

import aby.slidinguu.panel.DeferredAction;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.media.AppUtils;
import app.media.AttrIds;

import mp3.music.download.player.music.search.secindx.fastRecyclerView;

public final class FastScroller
{
	public final Context context;
	public final ScrollerState state;
	/**
	 * Top-left of the thumb, starting at (-1, -1) until moveThumb places it; handleTouch hit-tests
	 * against it.
	 */
	public final Point thumbPosition;
	public final Point trackOffset;
	public final Rect thumbRect;
	public final Rect trackRectLive;
	public final Rect dragRect;
	public final int thumbWidth;
	public final int thumbHeight;
	/**
	 * Passed to Rect.inset around the thumb; a negative value enlarges the touch area instead of
	 * shrinking it.
	 */
	public final int touchSlopPadding;
	public int hideDelay;
	public boolean autoHide;
	public boolean showThumb;
	public final DeferredAction redrawRunnable;
	public final fastRecyclerView recyclerView;
	public final Paint thumbPaintDefault;
	public final Paint trackPaint;
	public boolean dragging;
	/**
	 * Distance from the thumb's top to the finger, subtracted from the event's y so the thumb does
	 * not jump under the finger; reset to 0 on up or cancel.
	 */
	public int dragOffset;
	/**
	 * Set while offsetAnimator runs so each scroll does not restart it; AnimationListener kind 0
	 * clears it on end or cancel.
	 */
	public boolean isAnimating;
	public ObjectAnimator offsetAnimator;

	public FastScroller(Context context, fastRecyclerView recyclerView, AttributeSet attrs)
	{
		this.thumbPosition = new Point(-1, -1);
		this.trackOffset = new Point(0, 0);
		this.thumbRect = new Rect();
		this.trackRectLive = new Rect();
		this.dragRect = new Rect();
		this.hideDelay = 1500;
		this.autoHide = true;
		this.showThumb = true;
		int textSizeDpDefault = 38;
		Resources resources = context.getResources();
		this.context = context;
		this.recyclerView = recyclerView;
		this.state = new ScrollerState();
		ScrollerState scrollerState = this.state;
		scrollerState.trackPath = new Path();
		scrollerState.trackRect = new RectF();
		scrollerState.thumbBounds = new Rect();
		scrollerState.trackBounds = new Rect();
		scrollerState.dragBounds = new Rect();
		scrollerState.textBounds = new Rect();
		scrollerState.textAlpha = 1.0F;
		scrollerState.resources = resources;
		scrollerState.recyclerView = recyclerView;
		scrollerState.thumbSize = AppUtils.dpToPx(88);
		scrollerState.thumbRadius = scrollerState.thumbSize / 2;
		scrollerState.thumbPaint = new Paint(1);
		scrollerState.textPaint = new Paint(1);
		// The setColor call below replaces this alpha with the color's own, so popup visibility is
		// governed by ScrollerState.textAlpha instead.
		scrollerState.textPaint.setAlpha(0);
		scrollerState.textPaint.setTextSize((float) AppUtils.dpToPx(56));
		this.thumbWidth = AppUtils.dpToPx(35);
		this.thumbHeight = AppUtils.dpToPx(5);
		this.touchSlopPadding = AppUtils.dpToPx(-30);
		this.thumbPaintDefault = new Paint(1);
		this.trackPaint = new Paint(1);
		TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(attrs, AttrIds.paddingAttrIds, 0, 0);
		try
		{
			// Attributes are read by index into AttrIds.paddingAttrIds; the defaults given here
			// apply when the theme or layout leaves one unset.
			this.autoHide = obtainStyledAttributes.getBoolean(0, true);
			this.showThumb = obtainStyledAttributes.getBoolean(7, true);
			this.hideDelay = obtainStyledAttributes.getInteger(1, 1500);
			int color = obtainStyledAttributes.getColor(6, 520093696);
			int color2 = obtainStyledAttributes.getColor(5, Color.BLACK);
			int color3 = obtainStyledAttributes.getColor(2, Color.BLACK);
			int color4 = obtainStyledAttributes.getColor(3, Color.WHITE);
			this.trackPaint.setColor(color);
			this.thumbPaintDefault.setColor(color2);
			scrollerState.thumbPaint.setColor(color3);
			this.recyclerView.invalidate(scrollerState.dragBounds);
			scrollerState.textPaint.setColor(color4);
			this.recyclerView.invalidate(scrollerState.dragBounds);
			int textSizeDp = obtainStyledAttributes.getInt(4, textSizeDpDefault);
			scrollerState.textPaint.setTextSize((float) AppUtils.dpToPx(textSizeDp));
			// The popup's minimum side follows the text size: the default 38 dp text gives 58 dp,
			// replacing the 88 dp set above, and thumbRadius is half of it.
			scrollerState.thumbSize = AppUtils.dpToPx(textSizeDp + 20);
			scrollerState.thumbRadius = scrollerState.thumbSize / 2;
			this.recyclerView.invalidate(scrollerState.dragBounds);
		}
		finally
		{
			obtainStyledAttributes.recycle();
		}
		this.redrawRunnable = new DeferredAction(10, this);
		recyclerView.addOnScrollListener(new FastScrollerScrollListener(this));
		if (this.autoHide)
		{
			View view = this.recyclerView;
			if (view != null)
			{
				// Removing before posting keeps at most one pending redrawRunnable; the scroll
				// listener repeats this on every scroll to push the delay back.
				view.removeCallbacks(this.redrawRunnable);
				this.recyclerView.postDelayed(this.redrawRunnable, (long) this.hideDelay);
			}
		}
	}

	/**
	 * x and y are the point tested against the thumb, while the drag position itself comes from
	 * event.getY(). Down only records dragOffset, move starts and continues the drag, and up or
	 * cancel fall through to the reset after the switch.
	 */
	public final void handleTouch(int x, int y, MotionEvent event, int x2)
	{
		int slopInset = this.touchSlopPadding;
		Rect rect = this.thumbRect;
		int thumbHeight = this.thumbHeight;
		int thumbWidth = this.thumbWidth;
		fastRecyclerView fastRecyclerView = this.recyclerView;
		ViewConfiguration viewConfiguration = ViewConfiguration.get(fastRecyclerView.getContext());
		int action = event.getAction();
		int y2 = (int) event.getY();
		Point point = this.thumbPosition;
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
			{
				int thumbX = point.x;
				int thumbY = point.y;
				// The hit rect is thumbHeight wide and thumbWidth tall, anchored at thumbPosition.
				rect.set(thumbX, thumbY, thumbHeight + thumbX, thumbWidth + thumbY);
				rect.inset(slopInset, slopInset);
				if (rect.contains(x, y))
				{
					this.dragOffset = y - point.y;
					return;
				}
				return;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			{
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				if (!this.dragging)
				{
					int thumbX = point.x;
					int thumbY = point.y;
					rect.set(thumbX, thumbY, thumbHeight + thumbX, thumbWidth + thumbY);
					rect.inset(slopInset, slopInset);
					// A drag starts only when the touch is inside the hit rect and the event's y
					// is more than the system touch slop away from y, so taps and small jitters do
					// not scroll.
					if (rect.contains(x, y) && Math.abs(y2 - y) > viewConfiguration.getScaledTouchSlop())
					{
						// Stops the parent from intercepting the rest of the gesture once the drag
						// owns it.
						fastRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
						this.dragging = true;
						this.dragOffset = (x2 - y) + this.dragOffset;
						ScrollerState scrollerState = this.state;
						// The popup fades in over 200 ms only on the first drag; visible stays
						// true after a drag ends, so later drags skip the fade and rely on
						// textAlpha.
						if (!scrollerState.visible)
						{
							scrollerState.visible = true;
							ObjectAnimator objectAnimator = scrollerState.fadeAnimator;
							if (objectAnimator != null)
							{
								objectAnimator.cancel();
							}
							scrollerState.fadeAnimator = ObjectAnimator.ofFloat(scrollerState, "alpha", 1.0f);
							scrollerState.fadeAnimator.setDuration(200L);
							scrollerState.fadeAnimator.start();
						}
					}
				}
				if (this.dragging)
				{
					int trackLength = fastRecyclerView.getHeight() - thumbWidth;
					// Fraction of the track covered, clamped to 0..1. Example: height 1000 and
					// thumbWidth 100 give trackLength 900; y 550 with dragOffset 100 gives 450 /
					// 900 = 0.5.
					float scrollFraction = ((float) Math.max(0, Math.min(trackLength, y2 - this.dragOffset))) / ((float) trackLength);
					ItemMetrics itemMetrics = fastRecyclerView.itemMetrics;
					String sectionName = "";
					try
					{
						int itemCount = fastRecyclerView.getAdapter().getItemCount();
						if (itemCount != 0)
						{
							int spanCount = 1;
							int rowCount = itemCount;
							if (fastRecyclerView.getLayoutManager() instanceof GridLayoutManager)
							{
								spanCount = ((GridLayoutManager) fastRecyclerView.getLayoutManager()).getSpanCount();
								// Rows, not items, set the content height: 10 items over 3 spans
								// make ceil(10 / 3) = 4 rows.
								rowCount = (int) Math.ceil(((double) itemCount) / ((double) spanCount));
							}
							// Stops any fling so it cannot move the list away from the position
							// set below.
							fastRecyclerView.stopScroll();
							fastRecyclerView.computeItemMetrics(itemMetrics);
							float targetPosition = ((float) itemCount) * scrollFraction;
							int itemHeight = itemMetrics.itemHeight;
							int height = fastRecyclerView.getHeight();
							// Content height minus view height is how far the list can scroll.
							// Example: 4 rows of 100 px, no padding and height 250 give range 150;
							// at fraction 0.5 the offset is 75, so the list goes to position 3 *
							// 75 / 100 = 2 with offset -75.
							int scrollRange = (fastRecyclerView.getPaddingBottom() + (fastRecyclerView.getPaddingTop() + (rowCount * itemHeight))) - height;
							int scrollOffset = (int) (((float) scrollRange) * scrollFraction);
							// GridLayoutManager extends LinearLayoutManager, so this cast covers
							// both cases handled above.
							LinearLayoutManager linearLayoutManager = (LinearLayoutManager) fastRecyclerView.getLayoutManager();
							linearLayoutManager.scrollToPositionWithOffset((spanCount * scrollOffset) / itemMetrics.itemHeight, -(scrollOffset % itemMetrics.itemHeight));
							if (fastRecyclerView.getAdapter() instanceof SectionNameProvider)
							{
								// At the very bottom, itemCount * 1.0 would index one past the
								// end, so it steps back: 10 items give 9 at fraction 1 and 5 at
								// fraction 0.55.
								int sectionPosition = (scrollFraction == 1.0f) ? ((int) targetPosition) - 1 : (int) targetPosition;
								sectionName = ((SectionNameProvider) fastRecyclerView.getAdapter()).getSectionName(sectionPosition);
							}
						}
					}
					catch (Exception e)
					{
						// A failure such as a missing adapter or a zero itemHeight is only logged;
						// sectionName then stays empty, which hides the popup text below.
						e.printStackTrace();
					}
					// A null name from the provider leaves the popup text and alpha unchanged; an
					// empty name hides the text.
					if (sectionName != null)
					{
						ScrollerState scrollerState = this.state;
						if (!sectionName.equals(scrollerState.sectionText))
						{
							scrollerState.sectionText = sectionName;
							scrollerState.textPaint.getTextBounds(sectionName, 0, sectionName.length(), scrollerState.textBounds);
							Rect bounds = scrollerState.textBounds;
							// Replaces the tight ink width from getTextBounds with the advance
							// width from measureText, so the popup fits the full drawn string.
							bounds.right = (int) (((float) bounds.left) + scrollerState.textPaint.measureText(sectionName));
						}
						scrollerState.textAlpha = !sectionName.isEmpty() ? 1.0F : 0.0F;
						scrollerState.recyclerView.invalidate(scrollerState.dragBounds);
					}
					int thumbTop = point.y;
					ScrollerState popupState = this.state;
					// thumbBounds is reused as scratch holding the popup's previous bounds, so the
					// union below repaints both where the popup was and where it is now.
					Rect dirtyRect = popupState.thumbBounds;
					Rect popupRect = popupState.dragBounds;
					dirtyRect.set(popupRect);
					if (popupState.textAlpha <= 0.0f || TextUtils.isEmpty(popupState.sectionText))
					{
						popupRect.setEmpty();
					}
					else
					{
						int margin = fastRecyclerView.fastScroller.thumbHeight;
						// The popup is at least thumbSize wide and otherwise pads the text by the
						// vertical gap on each side. Example: thumbSize 100 and text 40 high and
						// 150 wide give max(100, 30 * 2 + 150) = 210.
						int popupWidth = Math.max(popupState.thumbSize, ((popupState.thumbSize - popupState.textBounds.height()) / 2) * 2 + popupState.textBounds.width());
						// Right-to-left layouts put the popup near the left edge, others near the
						// right, each 2 * thumbHeight in from that edge.
						if (AppUtils.isRtl(popupState.resources))
						{
							FastScroller fastScroller = fastRecyclerView.fastScroller;
							popupRect.left = fastScroller.thumbHeight * 2;
							popupRect.right = popupRect.left + popupWidth;
						}
						else
						{
							FastScroller fastScroller = fastRecyclerView.fastScroller;
							popupRect.right = fastRecyclerView.getWidth() - (fastScroller.thumbHeight * 2);
							popupRect.left = popupRect.right - popupWidth;
						}
						FastScroller fastScroller = fastRecyclerView.fastScroller;
						// Puts the popup's bottom at the thumb's vertical middle, then clamps the
						// top between margin and height - margin - thumbSize. Example: height
						// 1000, margin 10 and thumbSize 100 turn a raw top of -30 into 10, and 950
						// into 890.
						popupRect.top = (thumbTop - popupState.thumbSize) + (fastScroller.thumbWidth / 2);
						popupRect.top = Math.max(margin, Math.min(popupRect.top, (fastRecyclerView.getHeight() - margin) - popupState.thumbSize));
						popupRect.bottom = popupRect.top + popupState.thumbSize;
					}
					dirtyRect.union(popupRect);
					fastRecyclerView.invalidate(dirtyRect);
					return;
				}
				return;
			}
			default:
			{
				return;
			}
		}
		// Up and cancel reach here: the offset is cleared and, if a drag was running, the popup
		// text is hidden through textAlpha 0.
		this.dragOffset = 0;
		if (this.dragging)
		{
			this.dragging = false;
			ScrollerState scrollerState = this.state;
			scrollerState.textAlpha = 0.0F;
			scrollerState.recyclerView.invalidate(scrollerState.dragBounds);
		}
	}

	/**
	 * ObjectAnimator reads this getter for the start value, since the scroll listener gives it
	 * only the end value 0.
	 */
	public final int getOffsetX()
	{
		return this.trackOffset.x;
	}

	/**
	 * Slides the thumb and track sideways (the hide and show animations run it).
	 */
	public final void setOffsetX(int x)
	{
		this.trackOffset.x = x;
		this.recyclerView.invalidate();
	}

	/**
	 * Repaints the union of the old and new thumb strips. Each strip is thumbHeight wide, spans
	 * the view height and is shifted by trackOffset. An unchanged position returns without
	 * invalidating.
	 */
	public final void moveThumb(int x, int y)
	{
		Point point = this.thumbPosition;
		int oldX = point.x;
		if (oldX == x && point.y == y)
		{
			return;
		}
		Point offset = this.trackOffset;
		int offsetX = offset.x;
		int offsetY = offset.y;
		int thumbHeight = this.thumbHeight;
		View view = this.recyclerView;
		int bottom = view.getHeight() + offset.y;
		Rect oldRect = this.trackRectLive;
		oldRect.set(oldX + offsetX, offsetY, oldX + offsetX + thumbHeight, bottom);
		point.set(x, y);
		int newX = point.x;
		int newOffsetX = offset.x;
		int newOffsetY = offset.y;
		int newBottom = view.getHeight() + offset.y;
		Rect newRect = this.dragRect;
		newRect.set(newX + newOffsetX, newOffsetY, newX + newOffsetX + thumbHeight, newBottom);
		oldRect.union(newRect);
		view.invalidate(oldRect);
	}
}
