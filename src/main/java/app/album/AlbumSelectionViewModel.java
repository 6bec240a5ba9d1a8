/*
 * Keeps the album screen's cursor, selected row positions and active action mode across view
 * recreation, and closes the cursor when the view model is cleared.
 */
package app.album;

import android.database.Cursor;

import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class AlbumSelectionViewModel extends ViewModel {
    public ActionMode actionMode;
    public final ArrayList<Integer> selectedIds = new ArrayList<>();

    public Cursor cursor;

    @Override
    public final void onCleared() {
        super.onCleared();
        if (this.cursor != null) {
            this.cursor.close();
        }
    }
}
