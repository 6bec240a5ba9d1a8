/*
 * Click handler for the tab-order dialog's buttons: mode 0 saves the order, and every other mode
 * only closes the dialog.
 */
package app.playback;

public final class OrderSaveClickListener implements android.view.View.OnClickListener {

    public final InfoDialogFragment owner;

    public final int mode;

    public OrderSaveClickListener(InfoDialogFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(android.view.View v) {

        switch (mode) {
            // Mode 1 and any unknown mode close the dialog without writing anything.
            case 1:
            default:
                owner.getDialog().dismiss();
                break;
            case 0: {
                final int[] order = owner.adapter.order;
                final StringBuilder str = new StringBuilder();
                // Joins the order with commas and no trailing comma, for example {2,0,1} becomes
                // "2,0,1"; an empty array gives an empty string.
                for (int i = 0; i < order.length; i++) {
                    if (i == order.length - 1) {
                        str.append(order[i]);
                    } else {
                        str.append(order[i]).append(",");
                    }
                }
                // commit writes synchronously, so the saved order is on disk before the dialog
                // closes.
                owner.prefs.edit().putString("key_dragordr", str.toString()).commit();
                owner.getDialog().dismiss();
                break;
            }
        }
    }
}
