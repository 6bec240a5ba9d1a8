/*
 * Playlist screen state kept across view recreation: the loaded songs, the selected row positions,
 * the open action mode and the playlist id.
 */
package app.ui.adapter2;

import android.util.SparseBooleanArray;

import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import entity.SongEntity;

public class PlaylistViewModel extends ViewModel {
    public final SparseBooleanArray selectedPositions = new SparseBooleanArray();
    public final ArrayList<SongEntity> items = new ArrayList<>();
    public ActionMode actionMode;
    /**
     * -1 marks that no id has been read yet; PlaylistFragment copies the argument in only while
     * the value is still -1.
     */
    public long playlistId = -1;
}
