/*
 * Click handler for the subtitle dialog's buttons. Mode 0 empties the search box and turns off
 * text search, mode 1 starts a search, and any other mode removes the dialog. A search needs a
 * usable network and replaces any unfinished search.
 */
package app.subtitle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import mp3.music.download.player.music.search.R;

public final class SubtitleDialogClickListener implements View.OnClickListener {

    public final int mode;
    public final SubtitleDialog dialog;

    public SubtitleDialogClickListener(SubtitleDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                dialog.searchInput.setText(""); dialog.useHashSearch = false;
                return;
            case 1:
                // The keyboard is hidden only when the typed text is what will be searched.
                if (dialog.useHashSearch) {
                    InputMethodManager imm = (InputMethodManager) dialog.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dialog.searchInput.getWindowToken(), 0);
                }
                search();
                return;
            default:
                // Removing the fragment runs onDestroyView, which cancels tasks and logs out.
                dialog.getActivity().getSupportFragmentManager().beginTransaction().remove(dialog).commit();
                return;
        }
    }

    private void search() {
        // The static video path is passed to the task even when the typed text is searched; in
        // that case the task reads the text box itself.
        String query = SubtitleDialog.searchQuery;
        Context mContext = dialog.getContext();
        boolean connAvailable = false;
        System.out.println();
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network nw = cm.getActiveNetwork();
            if (nw != null) {
                NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
                if (actNw != null) {
                    if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        connAvailable = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (connAvailable) {
            // An unfinished earlier search is only flagged; it then hides the progress bar and
            // returns before touching the results.
            if (dialog.searchTask != null && dialog.searchTask.status != 3)
                dialog.searchTask.cancelled = true;
            dialog.searchTask = new SubtitleSearchTask(dialog, 1);
            dialog.searchTask.execute(new String[]{query});
        } else {
            // Being offline, or any failure while checking the network, shows a long toast and
            // starts nothing.
            Toast.makeText(dialog.getContext(), R.string.no_connetn, Toast.LENGTH_LONG).show();
        }
    }
}
