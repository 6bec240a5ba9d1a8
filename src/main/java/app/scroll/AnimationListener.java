/*
 * Routes animator callbacks by kind. Kind 0 treats target as a FastScroller and clears its
 * isAnimating flag when the offset animation ends or is cancelled. Any other kind treats target as
 * a PlayPauseDrawable and flips its reversed flag when the animation ends.
 */
package app.scroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.ads.PlayPauseDrawable;

public final class AnimationListener extends AnimatorListenerAdapter
{
	public final int kind;
	public final Object target;

	public AnimationListener(int kind, Object target)
	{
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void onAnimationCancel(Animator animation)
	{
		switch (this.kind)
		{
			case 0:
			{
				super.onAnimationCancel(animation);
				((FastScroller) this.target).isAnimating = false;
				return;
			}
			default:
			{
				super.onAnimationCancel(animation);
				return;
			}
		}
	}

	@Override
	public final void onAnimationEnd(Animator animation)
	{
		switch (this.kind)
		{
			case 0:
			{
				super.onAnimationEnd(animation);
				((FastScroller) this.target).isAnimating = false;
				return;
			}
			default:
			{
				PlayPauseDrawable playPauseDrawable = (PlayPauseDrawable) this.target;
				// Animator.cancel also delivers onAnimationEnd, so a cancelled play/pause
				// animation still flips reversed.
				playPauseDrawable.reversed = !playPauseDrawable.reversed;
				return;
			}
		}
	}
}
