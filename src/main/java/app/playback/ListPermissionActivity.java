/*
 * Fragment that receives permission results and list-change callbacks. It forwards permission
 * results to PermissionUtils together with itself as the listener. The list callbacks only call
 * size and toString and keep neither result.
 */
package app.playback;

import java.util.ArrayList;

import app.permission.ListChangeListener;
import app.permission.PermissionUtils;
import app.base.BaseFragment;

public class ListPermissionActivity extends BaseFragment implements ListChangeListener {

    @Override
    public final void onListUpdated(ArrayList list) {
        // The results are not used; the list is only touched.
        list.size();
        list.toString();
    }

    /**
     * Behaves like onListUpdated; the direction argument is ignored.
     */
    @Override
    public void onItemMoved(ArrayList list, int direction) {
        list.size();
        list.toString();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Calls super first so the base class handles the result before PermissionUtils sees it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.handleResult(requestCode, permissions, grantResults, this);
    }
}
