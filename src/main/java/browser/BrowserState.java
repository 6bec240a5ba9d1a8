package browser;

import app.album3.AlbumViewModel;

/**
 * What BrowserFragment keeps across view recreation: which songs it lists (title the category,
 * "100" artist, "101" album, "102" genre, and the item id in key), besides the cursor and the selection.
 */
public class BrowserState extends AlbumViewModel {
    public String title;
    /**
     * The item id as text; for a genre it is parsed as a long.
     */
    public String key;
}
