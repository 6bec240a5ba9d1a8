package mp3.music.download.player.music.search.drag_recycler;

/**
 * Receives the drag and swipe results of SimpleItemTouchHelperCallback as adapter positions.
 */
public interface ItemTouchHelperAdapter
{
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    /**
     * Called when a dragged row is dropped.
     */
    default void onDataChanged() {
    }
}
