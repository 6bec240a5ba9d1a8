package browser;

import android.database.Cursor;

import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

/**
 * What BrowserFragment keeps across view recreation: which songs it lists (category 100 artist,
 * 101 album, 102 genre, and the item id in key), the cursor and the selection.
 */
public class BrowserState extends ViewModel {
    public int category;
    public String key;
    public Cursor cursor;
    public ActionMode actionMode;
    public final ArrayList<Integer> selectedPositions = new ArrayList<>();

    @Override
    protected void onCleared() {
        super.onCleared();
        if (cursor != null) {
            cursor.close();
        }
    }
}
