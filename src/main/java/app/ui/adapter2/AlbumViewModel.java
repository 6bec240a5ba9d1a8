/*
 * Album screen state kept across view recreation: the loaded items, the selected row positions and
 * the open action mode, if any.
 */
package app.ui.adapter2;

import android.util.SparseBooleanArray;

import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class AlbumViewModel extends ViewModel {
    public final SparseBooleanArray selectedPositions = new SparseBooleanArray();
    public final ArrayList items = new ArrayList<>();
    public ActionMode actionMode;
}
