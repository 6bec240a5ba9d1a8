/*
 * Keeps the album cursor, the selected adapter positions and the current action mode across
 * fragment view recreation, and closes the cursor once the view model is cleared.
 */
package ui.album;

import android.database.Cursor;

import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class AlbumViewModel extends ViewModel {
    public ActionMode actionMode;
    public Cursor cursor;
    public final ArrayList selectedPositions = new ArrayList();

    @Override // androidx.lifecycle.ViewModel
    public final void onCleared() {
        super.onCleared();
        Cursor cursor = this.cursor;
        if (cursor != null) {
            cursor.close();
        }
    }
}
