/*
 * Keeps one item list in a ViewModel, which outlives configuration changes.
 */
package app.album2;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class AlbumViewModel extends ViewModel {
    public final ArrayList items = new ArrayList();
}
