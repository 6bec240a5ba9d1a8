/*
 * Runs on each scroll of the list. Unless an offset animation is already running, it cancels the
 * old animator and animates the scroller's offsetX back to 0 over 150 ms. AnimationListener kind 0
 * clears isAnimating when that animation stops. It then reposts redrawRunnable after hideDelay
 * when autoHide is on, and only removes it otherwise.
 */
package app.scroll;

import aby.slidinguu.panel.DeferredAction;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

public final class FastScrollerScrollListener extends RecyclerView.OnScrollListener
{
	public final FastScroller scroller;

	public FastScrollerScrollListener(FastScroller scroller)
	{
		this.scroller = scroller;
	}

	@Override
	public final void onScrolled(RecyclerView parent, int dx, int dy)
	{
		super.onScrolled(parent, dx, dy);
		FastScroller fastScroller = this.scroller;
		if (!fastScroller.isAnimating)
		{
			ObjectAnimator objectAnimator = fastScroller.offsetAnimator;
			if (objectAnimator != null)
			{
				objectAnimator.cancel();
			}
			fastScroller.offsetAnimator = ObjectAnimator.ofInt(fastScroller, "offsetX", 0);
			fastScroller.offsetAnimator.setInterpolator(new LinearOutSlowInInterpolator());
			fastScroller.offsetAnimator.setDuration(150L);
			fastScroller.offsetAnimator.addListener(new AnimationListener(0, fastScroller));
			// isAnimating is set before start, so scrolls during the 150 ms leave the running
			// animation alone.
			fastScroller.isAnimating = true;
			fastScroller.offsetAnimator.start();
		}
		boolean z = fastScroller.autoHide;
		DeferredAction deferredAction = fastScroller.redrawRunnable;
		if (z)
		{
			View view = fastScroller.recyclerView;
			if (view != null)
			{
				view.removeCallbacks(deferredAction);
				fastScroller.recyclerView.postDelayed(deferredAction, (long) fastScroller.hideDelay);
			}
		}
		else
		{
			View view = fastScroller.recyclerView;
			if (view != null)
			{
				view.removeCallbacks(deferredAction);
			}
		}
	}
}
