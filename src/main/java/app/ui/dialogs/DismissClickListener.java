/*
 * Click listener that dismisses the AlertDialog it was built with; both switch branches call
 * dismiss, so the type value makes no difference to the result.
 */
package app.ui.dialogs;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissClickListener implements View.OnClickListener {
    public final int type;
    public final AlertDialog dialog;

    public DismissClickListener(AlertDialog dialog, int i) {
        this.type = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
