/*
 * Holds the screen's state across fragment view recreation: selected row positions, a scan-done
 * flag, the result cursor, the current action mode and the stored ids. The cursor is closed when
 * the model is cleared.
 */
package app.ui.duplicate;

import android.database.Cursor;

import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class DuplicateViewModel extends ViewModel {
    public final ArrayList selectedPositions = new ArrayList();
    public boolean scanned = false;

    public Cursor cursor;
    public ActionMode actionMode;

    public Long[] selectedIds;
    @Override
    public final void onCleared() {
        super.onCleared();
        Cursor current = cursor;
        if (current != null)
            current.close();
    }
}
