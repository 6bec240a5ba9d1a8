package app.promo;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import aby.slidinguu.panel.ClickHandler;
import mp3.music.download.player.music.search.R;

/**
 * Shown when the video converter app is missing or too old: its button opens the converter's
 * store page (ClickHandler 7). Argument "num" 2 is the video-menu variant.
 */
public class ConvertDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.convert_promo_title)
                .setMessage(R.string.convert_promo_text)
                .setPositiveButton(R.string.convert_promo_install, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The listener is set once the dialog is shown, because the button exists only then. A
        // listener set directly on the button keeps the dialog from closing by itself on the
        // click.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ClickHandler(7, this)));
        return dialog;
    }
}
