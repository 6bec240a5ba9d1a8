/*
 * Shared drawing state for the fast-scroll popup: paints, bounds, section text, and a textAlpha
 * that the alpha property animates. FastScroller writes it during drags, and setAlpha invalidates
 * only dragBounds, the popup's current rect.
 */
package app.scroll;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import mp3.music.download.player.music.search.secindx.fastRecyclerView;

public final class ScrollerState
{
	public Resources resources;
	public fastRecyclerView recyclerView;
	public Rect trackBounds;
	public Rect thumbBounds;
	public Rect dragBounds;
	public Rect textBounds;
	public String sectionText;
	public float textAlpha;
	public Paint textPaint;
	public Paint thumbPaint;
	public boolean visible;
	public int thumbSize;
	public int thumbRadius;
	public Path trackPath;
	public RectF trackRect;
	public ObjectAnimator fadeAnimator;

	// The popup fade animates the property "alpha".
	public float getAlpha()
	{
		return this.textAlpha;
	}

	public void setAlpha(float alpha)
	{
		this.textAlpha = alpha;
		this.recyclerView.invalidate(this.dragBounds);
	}
}
