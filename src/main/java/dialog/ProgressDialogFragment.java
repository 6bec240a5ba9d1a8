package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import mp3.music.download.player.music.search.R;

/**
 * Storage-access prompt of the delete/rename screens (fayalaccessaudio / fayalaccessvideo): a file
 * on removable storage needs the storage's document tree. OK opens the tree picker with request
 * 818, which the screen's onActivityResult stores before it retries; cancel closes the screen.
 */
public class ProgressDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = requireActivity();
        // Not cancelable, so Back or a tap outside cannot close it; only OK or cancel do.
        setCancelable(false);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.saf_title)
                .setMessage(R.string.saf_desc)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 818))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> activity.finish())
                .create();
    }
}
