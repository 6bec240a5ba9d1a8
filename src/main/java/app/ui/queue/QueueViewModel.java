/*
 * Keeps the queue screen's action mode, cursor and checked positions beyond a fragment view's
 * life, and closes the cursor when the view model is cleared.
 */
package app.ui.queue;

import android.database.Cursor;
import android.util.SparseBooleanArray;

import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModel;

public class QueueViewModel extends ViewModel {
    public ActionMode actionMode;
    public Cursor cursor;
    public final SparseBooleanArray checkedItems = new SparseBooleanArray();
    
    @Override
    public final void onCleared() {
        super.onCleared();
        // Only close cursor if it was initialized
        if (cursor != null) {
            cursor.close();
        }
    }
}
