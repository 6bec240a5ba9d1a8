/*
 * Dialog for finding and downloading subtitles for the current video from an OpenSubtitles server.
 * The OK button starts a SubtitleSearchTask whose results fill the adapter, and downloadSubtitle
 * starts a SubtitleDownloadTask that writes the file and closes the dialog. Both task kinds share
 * subtitleClient, which is kept after the first successful login, and the languageCode chosen in
 * the spinner. Tearing down the view or the fragment cancels running tasks and starts a logout
 * task.
 */
package app.subtitle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialogs.PlaylistNameWatcher;

import com.github.wtekiela.opensub4j.impl.OpenSubtitlesClientImpl;
import com.github.wtekiela.opensub4j.response.SubtitleInfo;

import mp3.music.download.player.music.search.R;

import app.result.LaunchResultHandler;

import app.ads.RecyclerHelper;

import util.ViewUtils;

public class SubtitleDialog extends DialogFragment {

    /**
     * languageCode is a three-letter code sent with login and searches, and the spinner listener
     * may leave it empty. With useHashSearch false the search task searches by the video file;
     * otherwise it searches by the typed text.
     */
    public String languageCode = "eng"; public Boolean useHashSearch = false;
    public SubtitleAdapter adapter; public SubtitleSearchTask searchTask;
    public SubtitleDownloadTask downloadTask;
    public ProgressBar progressBar; public EditText searchInput;
    public TextView warningText; public OpenSubtitlesClientImpl subtitleClient;
    /**
     * Static video path shared with the click listener's search; its title seeds the search box.
     */
    public static String searchQuery;

    public static void downloadSubtitle(SubtitleDialog sub, SubtitleInfo info, String videoPath) {
        Context mContext = sub.getContext();
        // Counts as online only when the active network has Wi-Fi, cellular or Ethernet transport.
        // Any exception while checking leaves it offline, which shows a toast.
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
            // An earlier download whose status is not 3 is only flagged cancelled; its later steps
            // check the flag and drop the result.
            if (sub.downloadTask != null && sub.downloadTask.status != 3)
                sub.downloadTask.cancelled = true;
            sub.downloadTask = new SubtitleDownloadTask(sub, info, videoPath);
            sub.downloadTask.execute(null);
        } else {
            Toast.makeText(sub.getContext(), R.string.no_connetn, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Flags unfinished tasks as cancelled and drops the references, so later calls start fresh
     * tasks.
     */
    public void cancelTasks() {
        if (searchTask != null && searchTask.status != 3) {
            searchTask.cancelled = true;
            searchTask = null;
        }
        if (downloadTask != null && downloadTask.status != 3) {
            downloadTask.cancelled = true;
            downloadTask = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so the results outlive a rebuilt view.
        adapter = new SubtitleAdapter();
        adapter.items = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dia_subtle_down, container, false);
        warningText = v.findViewById(R.id.txt_warn);
        progressBar = v.findViewById(R.id.progressBar2); 
        RecyclerView rv = v.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);
        searchInput = v.findViewById(R.id.txt_name);
        searchInput.setText(ViewUtils.getFileTitle(searchQuery));
        searchInput.addTextChangedListener(new PlaylistNameWatcher(1, this));
        ImageView cleartxt = v.findViewById(R.id.img_cleartxt);
        cleartxt.setOnClickListener(new SubtitleDialogClickListener(this, 0));
        RecyclerHelper.obtain(rv).itemClickListener = new LaunchResultHandler(9, this);
        Spinner spnLanguage = v.findViewById(R.id.spinner_lang);
        spnLanguage.setOnItemSelectedListener(new LanguageSpinnerListener(this));
        getDialog().setTitle(R.string.downsub);
        Button buttonOK = v.findViewById(R.id.btn_ok);
        buttonOK.setOnClickListener(new SubtitleDialogClickListener(this, 1));
        Button buttonCancel = v.findViewById(R.id.btn_cancel);
        buttonCancel.setOnClickListener(new SubtitleDialogClickListener(this, 2));
        return v;
    }

    @Override
    public void onDestroy() {
        // Both teardown callbacks cancel tasks and start a mode-0 task that logs out the shared
        // client. That task skips a null client and catches its errors, so running again after
        // onDestroyView only repeats a logout attempt.
        cancelTasks();
        new SubtitleSearchTask(this, 0).execute(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        cancelTasks();
        new SubtitleSearchTask(this, 0).execute(null);
        super.onDestroyView();
    }
}
