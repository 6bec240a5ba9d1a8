/*
 * Output holder filled by computeItemMetrics; the fast scroller reads itemHeight to turn scroll
 * offsets into rows.
 */
package app.scroll;

public final class ItemMetrics
{
	public int itemHeight;
	public int span;
	public int offset;
}
