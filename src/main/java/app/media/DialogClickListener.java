/*
 * Dialog click handler whose behavior is fixed by the type given at construction. Most types
 * dismiss the dialog, a few leave it open, and unknown types cancel it.
 */
package app.media;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;

    public DialogClickListener(int type) {
        this.type = type;
    }

    private final void ignoreClick(DialogInterface dialog, int which) {
    }

    private final void ignoreDismiss(DialogInterface dialog, int which) {
    }

    private final void ignoreCancel(DialogInterface dialog, int which) {
    }

    /**
     * Types 0 to 6, 8, 11 and 12 dismiss; 7, 9 and 10 do nothing; 11 falls through to the shared
     * return after dismissing. Any other value, such as 13 or -1, calls cancel, which also fires
     * the dialog's cancel listener.
     */
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                dialog.dismiss();
                return;
            case 2:
                dialog.dismiss();
                return;
            case 3:
                dialog.dismiss();
                return;
            case 4:
                dialog.dismiss();
                return;
            case 5:
                dialog.dismiss();
                return;
            case 6:
                dialog.dismiss();
                return;
            case 7:
                break;
            case 8:
                dialog.dismiss();
                break;
            case 11:
                dialog.dismiss();
                // falls through
            case 9:
            case 10:
                return;
            case 12:
                dialog.dismiss();
                return;
            default:
                dialog.cancel();
                return;
        }
    }
}
