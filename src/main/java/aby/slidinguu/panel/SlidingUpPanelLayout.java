/*
 * Lays out two children, content at the top and a sliding panel (child 1) whose top is derived
 * from slideOffset, and moves that panel either by a ViewDragHelper drag or by a 250 ms
 * ValueAnimator. Every position change goes through topFor and offsetForTop, which map offset 0 to
 * the collapsed top and 1 to the expanded top over slideRange pixels. setPanelState, a drag
 * release and a restored state all settle through setStateInternal, which fires the PanelListener
 * and sets visibility only when the settled state changes. Before the first layout, a requested
 * state is stored and applied in onLayout instead of animated.
 */
package aby.slidinguu.panel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

/**
 * A layout with two children: the main content and, above it, a panel that slides up from the
 * bottom. Collapsed, only panelHeight pixels of the panel show (the drag view, e.g. a mini
 * player); expanded, the panel covers the layout. A tap on the drag view opens or closes the
 * panel (ClickHandler action 0); dragging it moves the panel. The state survives rotation.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Settled state, or DRAGGING while a finger or the animator moves the panel; saving and first
     * layout read DRAGGING as COLLAPSED.
     */
    public PanelState state = PanelState.COLLAPSED;
    /** 0 when collapsed, 1 when expanded, below 0 when hidden. */
    public float slideOffset;
    /** The offset of the ANCHORED state; 1 makes ANCHORED the same as EXPANDED. */
    public float anchorPoint = 1.0f;
    /**
     * Visible height of the collapsed panel in pixels; it also shortens the content child in
     * onMeasure, and 0 turns sliding off through canSlide.
     */
    public int panelHeight;
    public PanelListener panelListener;
    public View dragView;
    /**
     * Reassigned on every onMeasure to child 1, or null with fewer than two children.
     */
    public View slideableView;
    public final ViewDragHelper dragHelper;
    /**
     * The current or last settle animation; it is cancelled before a new state is set and on
     * detach, so only one animation writes slideOffset.
     */
    public ValueAnimator animator;
    /**
     * While set, setPanelState jumps instead of animating and onLayout recomputes slideOffset from
     * state; it is set again on attach and on restore.
     */
    public boolean firstLayout = true;
    /**
     * Decided on each ACTION_DOWN; it blocks interception, touch handling and capture for the rest
     * of that gesture.
     */
    public boolean unableToDrag;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A sensitivity of 0.5 doubles the touch slop, so a finger must travel twice the usual
        // distance before a drag starts.
        dragHelper = ViewDragHelper.create(this, 0.5f, new DragCallback());
        // 400 dp/s in px/s; ViewDragHelper reports slower releases as zero velocity, so
        // onViewReleased then picks by position alone.
        dragHelper.setMinVelocity(400 * context.getResources().getDisplayMetrics().density);
    }

    /** The panel can be moved only while part of it shows. */
    public boolean canSlide() {
        return slideableView != null && panelHeight > 0;
    }

    public void setDragView(View view) {
        dragView = view;
        if (view != null) {
            view.setClickable(true);
            view.setOnClickListener(new ClickHandler(0, this));
        }
    }

    public void setPanelHeight(int height) {
        if (panelHeight == height) return;
        panelHeight = height;
        requestLayout();
    }

    public void setPanelState(PanelState newState) {
        // DRAGGING can't be requested; it only comes from a touch or a running animation.
        if (newState == null || newState == PanelState.DRAGGING) return;
        // The cancelled flag keeps the old animation's end listener from applying its own target.
        if (animator != null) animator.cancel();
        // With no measured panel yet, the state is stored at once and onLayout places the panel
        // from it.
        if (firstLayout || slideableView == null || getHeight() == 0) {
            setStateInternal(newState, offsetFor(newState));
            requestLayout();
            return;
        }
        // Same state with a different offset, e.g. after anchorPoint changed, still animates.
        if (newState == state && slideOffset == offsetFor(newState)) return;
        animateTo(newState);
    }

    public float offsetFor(PanelState s) {
        switch (s) {
            case EXPANDED:
                return 1.0f;
            case ANCHORED:
                return anchorPoint;
            case HIDDEN:
                int range = slideRange();
                // Puts the panel's top at the layout's bottom edge: height 1920, no padding,
                // panelHeight 150 and a 1770 range give about -0.085, so topFor returns about 1770
                // + 150 = 1920.
                return range > 0 ? -(float) panelHeight / range : -1.0f;
            default:
                return 0.0f;
        }
    }

    public int slideRange() {
        // Zero or negative when the panel is no taller than panelHeight; offsetForTop and
        // offsetFor(HIDDEN) check for that.
        return slideableView == null ? 0 : slideableView.getMeasuredHeight() - panelHeight;
    }

    public int topFor(float offset) {
        // With height 1920, no padding, panelHeight 150 and a 1920-high panel, collapsedTop is
        // 1770 and range 1770, so offset 0.5 gives 1770 - 885 = 885 and offset 1 gives 0.
        int collapsedTop = getMeasuredHeight() - getPaddingBottom() - panelHeight;
        return collapsedTop - (int) (offset * slideRange());
    }

    public float offsetForTop(int top) {
        int range = slideRange();
        // Avoids dividing by a zero or negative range; such a panel reads as collapsed.
        if (range <= 0) return 0.0f;
        int collapsedTop = getMeasuredHeight() - getPaddingBottom() - panelHeight;
        return (float) (collapsedTop - top) / range;
    }

    public void animateTo(final PanelState target) {
        final float to = offsetFor(target);
        // Starting from the current offset lets an animation that interrupts a drag or another
        // animation continue from where the panel is.
        ValueAnimator anim = ValueAnimator.ofFloat(slideOffset, to);
        anim.setDuration(250L);
        anim.setInterpolator(new EaseOutQuintInterpolator());
        anim.addUpdateListener(animation -> moveTo((Float) animation.getAnimatedValue()));
        anim.addListener(new android.animation.AnimatorListenerAdapter() {
            // Per-animation flag, so a cancel affects only the animation that was cancelled.
            boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (!cancelled) {
                    // Snaps to the exact target in case the last animated frame stopped short of
                    // it.
                    moveTo(to);
                    setStateInternal(target, to);
                }
            }
        });
        animator = anim;
        // Keeping DRAGGING for the whole run makes the final setStateInternal count as a change
        // and fire the listener, even when the target equals the state before the animation.
        state = PanelState.DRAGGING;
        anim.start();
    }

    /** Places the panel at an offset without changing the settled state. */
    public void moveTo(float offset) {
        slideOffset = offset;
        if (slideableView != null) {
            // offsetTopAndBottom takes a delta, so the current top is subtracted; the panel moves
            // without a layout pass.
            slideableView.offsetTopAndBottom(topFor(offset) - slideableView.getTop());
            invalidate();
        }
    }

    public void setStateInternal(PanelState newState, float offset) {
        slideOffset = offset;
        // Repeating the settled state only updates the offset; no listener call, no visibility
        // change.
        boolean changed = state != newState;
        state = newState;
        if (changed && slideableView != null) {
            slideableView.setVisibility(newState == PanelState.HIDDEN ? INVISIBLE : VISIBLE);
            PanelListener l = panelListener;
            if (l != null) {
                switch (newState) {
                    case EXPANDED:
                        l.onPanelExpanded(slideableView);
                        break;
                    case ANCHORED:
                        l.onPanelAnchored(slideableView);
                        break;
                    case HIDDEN:
                        l.onPanelHidden(slideableView);
                        break;
                    case COLLAPSED:
                        l.onPanelCollapsed(slideableView);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A reattached layout rebuilds the panel position from state rather than from an old
        // offset.
        firstLayout = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        // Child 1 is the panel; child 0 and any further children are laid out as content.
        slideableView = getChildCount() > 1 ? getChildAt(1) : null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The main content ends where the collapsed panel begins.
            int childHeight = child == slideableView ? innerHeight : innerHeight - panelHeight;
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(childHeight, 0), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (firstLayout) {
            // Recomputed here because the HIDDEN offset needs slideRange, which is known only
            // after measuring.
            slideOffset = offsetFor(state == PanelState.DRAGGING ? PanelState.COLLAPSED : state);
        }
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Content sits at the top padding; only the panel's top follows slideOffset.
            int top = child == slideableView ? topFor(slideOffset) : getPaddingTop();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (firstLayout && slideableView != null) {
            // setStateInternal may have seen no change before the first layout, so visibility is
            // applied here too.
            slideableView.setVisibility(state == PanelState.HIDDEN ? INVISIBLE : VISIBLE);
        }
        firstLayout = false;
    }

    public boolean isDragViewUnder(int x, int y) {
        View v = dragView != null ? dragView : slideableView;
        if (v == null) return false;
        int[] viewLocation = new int[2];
        v.getLocationOnScreen(viewLocation);
        int[] parentLocation = new int[2];
        getLocationOnScreen(parentLocation);
        // Compared in screen coordinates because the drag view can be nested inside the panel,
        // where its own left and top are relative to another parent.
        int screenX = parentLocation[0] + x;
        int screenY = parentLocation[1] + y;
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + v.getWidth()
                && screenY >= viewLocation[1] && screenY < viewLocation[1] + v.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a settle animation touches pass through; abort stops any half-started drag.
        if (!isEnabled() || !canSlide() || (animator != null && animator.isRunning())) {
            dragHelper.abort();
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            unableToDrag = !isDragViewUnder((int) ev.getX(), (int) ev.getY());
        }
        // Returning false on UP lets a tap reach the drag view's click listener; cancel clears the
        // helper for the next gesture.
        if (unableToDrag || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || !canSlide() || unableToDrag) {
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        // Returning true keeps the rest of the gesture coming to this layout.
        return true;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        ss.panelState = state == PanelState.DRAGGING ? PanelState.COLLAPSED : state;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        if (!(parcelable instanceof SavedState)) {
            super.onRestoreInstanceState(parcelable);
            return;
        }
        SavedState ss = (SavedState) parcelable;
        super.onRestoreInstanceState(ss.getSuperState());
        state = ss.panelState != null ? ss.panelState : PanelState.COLLAPSED;
        // onLayout recomputes this once more because firstLayout is set below.
        slideOffset = offsetFor(state);
        firstLayout = true;
        requestLayout();
    }

    final class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be captured, and only when the press began on the drag view.
            return !unableToDrag && child == slideableView;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            state = PanelState.DRAGGING;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // The helper has already moved the view; this keeps slideOffset matching its top.
            slideOffset = offsetForTop(top);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            float offset = slideOffset;
            PanelState target;
            // Example with anchorPoint 0.6: an upward fling from 0.4 anchors and from 0.7 expands;
            // with no velocity, 0.2 (below 0.3) collapses, 0.75 anchors (0.15 away vs 0.25) and
            // 0.85 expands.
            if (yvel < 0) {
                target = anchorPoint < 1.0f && offset < anchorPoint ? PanelState.ANCHORED : PanelState.EXPANDED;
            } else if (yvel > 0) {
                target = anchorPoint < 1.0f && offset > anchorPoint ? PanelState.ANCHORED : PanelState.COLLAPSED;
            } else if (anchorPoint < 1.0f) {
                float toAnchor = Math.abs(offset - anchorPoint);
                if (offset < anchorPoint / 2) target = PanelState.COLLAPSED;
                else if (toAnchor <= Math.abs(1.0f - offset)) target = PanelState.ANCHORED;
                else target = PanelState.EXPANDED;
            } else {
                // Without an anchor, a release stops at whichever end is nearer, halfway counting
                // as expanded.
                target = offset >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED;
            }
            animateTo(target);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A positive range lets ViewDragHelper count vertical movement toward its slop check;
            // zero would keep a drag from starting.
            return slideRange();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int collapsedTop = topFor(0.0f);
            int expandedTop = topFor(1.0f);
            // Keeps a drag between the expanded and collapsed tops, so dragging can neither hide
            // the panel nor lift it above expanded.
            return Math.min(Math.max(top, expandedTop), collapsedTop);
        }
    }

    /** The panel's state, saved across rotation; SavedStateCreator reads it back. */
    public static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
        public PanelState panelState;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Stored as the enum's name, with null kept as null.
            out.writeString(panelState == null ? null : panelState.name());
        }
    }
}
