package app.permission;

import java.util.ArrayList;

/**
 * Receives the outcome of a runtime-permission request from PermissionUtils.handleResult: the
 * granted permissions, then the denied ones with the request code.
 */
public interface ListChangeListener {

    /**
     * Called only with a non-empty list of permission names.
     */
    void onListUpdated(ArrayList granted);

    void onItemMoved(ArrayList denied, int requestCode);
}
