/*
 * Shows the file names of the playing list's paths in a single-choice dialog, with the current
 * entry checked, and passes the picked index to itemListener. The paths and the current position
 * come from the fragment arguments.
 */
package video;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.apache.commons.io.FilenameUtils;

import java.util.ArrayList;

import app.callback.DispatchListener;
import mp3.music.download.player.music.search.R;

/**
 * The video player's queue: lists the videos of the playing list (arguments "paths" and
 * "currentpos", the current one checked); a pick plays that video (DispatchListener 14).
 */
public class VideoListDialog extends DialogFragment {
    public final DispatchListener itemListener = new DispatchListener(14, this);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        ArrayList<String> paths = args != null ? args.getStringArrayList("paths") : null;
        // Without arguments or paths the dialog opens empty, and -1 leaves no row checked.
        int current = args != null ? args.getInt("currentpos", -1) : -1;
        if (paths == null) {
            paths = new ArrayList<>();
        }
        String[] names = new String[paths.size()];
        for (int i = 0; i < names.length; i++) {
            // Only the last path segment is shown, so "dir/a.mp4" becomes "a.mp4"; index i in
            // names still matches paths.get(i).
            names[i] = FilenameUtils.getName(paths.get(i));
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.queue)
                .setSingleChoiceItems(names, current, (dialog, which) -> itemListener.onItemClick(which, null))
                .create();
    }
}
