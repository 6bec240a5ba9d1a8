/*
 * Reports the position and menu view of a tapped item menu button.
 */
package app.ui.adapter;

import android.view.View;

public abstract interface ItemMenuCallback {
    public abstract void onMenuButtonClick(int i, View view);
}
