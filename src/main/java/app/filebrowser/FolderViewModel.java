/*
 * Keeps the folder browser's directory, entries, cached media paths, selection and action mode
 * beyond the fragment's view; canGoUp starts true.
 */
package app.filebrowser;

import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModel;

import java.io.File;
import java.util.ArrayList;

public class FolderViewModel extends ViewModel {

    public ActionMode actionMode;


    public File currentDir;
    public File[] entries;
    public ArrayList cachedPaths;

    public final ArrayList selected;
    public boolean canGoUp;


    public FolderViewModel() {
        selected = new ArrayList();
        canGoUp = true;
    }


}
