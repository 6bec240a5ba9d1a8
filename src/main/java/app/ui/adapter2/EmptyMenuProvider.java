/*
 * Menu provider that inflates nothing and reports every selection as unhandled; PlaylistFragment
 * registers it so its screen adds no options items.
 */
package app.ui.adapter2;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.view.MenuProvider;

public final class EmptyMenuProvider implements MenuProvider {

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        // skip as no menu items
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }
}
