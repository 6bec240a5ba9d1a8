/*
 * Adapter-side lookup that FastScroller calls with the item index under the drag.
 */
package app.scroll;

public interface SectionNameProvider
{
	String getSectionName(int position);
}
