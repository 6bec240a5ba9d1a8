/*
 * Holds the album list's cursor, its active selection mode and the selected row positions across
 * view recreation, and closes the cursor when the view model is cleared.
 */
package app.album3;

import android.database.Cursor;

import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class AlbumViewModel extends ViewModel {
    public Cursor cursor;
    public ActionMode actionMode;
    public final ArrayList<Integer> selectedPositions = new ArrayList<>();

    @Override
    public final void onCleared() {
        super.onCleared();
        final Cursor cursor = this.cursor;
        if (cursor != null)
            cursor.close();
    }
}
