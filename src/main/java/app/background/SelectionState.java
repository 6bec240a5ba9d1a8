/*
 * Keeps selected ids, the action mode and the list cursor in a ViewModel so they survive view
 * recreation, closing the cursor when cleared.
 */
package app.background;

import android.database.Cursor;

import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class SelectionState extends ViewModel {
    public final ArrayList selectedIds = new ArrayList<>();
    public ActionMode actionMode;
    public Cursor cursor;

    @Override
    public final void onCleared() {
        super.onCleared();
        if (cursor != null) {
            cursor.close();
        }
    }
}
