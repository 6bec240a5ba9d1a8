/*
 * Background worker for the subtitle dialog with two modes. Mode 0 logs out the dialog's client
 * and touches no views; mode 1 runs a search and shows its results. A mode-1 search logs in on
 * first use and keeps the client on the dialog for later searches and downloads. onPreExecute
 * clears the list and shows progress. onPostExecute hides progress and, unless cancelled, shows
 * either the results or the warning text.
 */
package app.subtitle;

import android.view.View;

import com.github.wtekiela.opensub4j.impl.OpenSubtitlesClientImpl;
import com.github.wtekiela.opensub4j.response.SubtitleInfo;

import java.io.File;
import java.net.URL;

import androidx.preference.PreferenceManager;
import java.util.List;

import asynctask.BaseAsyncTask;

public final class SubtitleSearchTask extends BaseAsyncTask {

    public final int mode;
    public final SubtitleDialog dialog;

    public SubtitleSearchTask(SubtitleDialog dialog, int mode) {
        super();
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public Object doInBackground(Object[] input) {
        switch (mode) {
            case 0:
                try {
                    // A null client means no login ever succeeded, so there is nothing to end;
                    // server errors are printed and ignored.
                    if (dialog.subtitleClient != null)
                        dialog.subtitleClient.logout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                List<SubtitleInfo> subtitles = null;
                try {
                    // The setting "subtitle_server_url" points the client at another server (the tests and the
                    // start command use the local stand-in).
                    URL subDownURL = new URL(PreferenceManager.getDefaultSharedPreferences(dialog.requireContext())
                            .getString("subtitle_server_url", "https://api.opensubtitles.org:443/xml-rpc"));
                    if (dialog.subtitleClient == null) {
                        OpenSubtitlesClientImpl client = new OpenSubtitlesClientImpl(subDownURL);
                        // Keeps the client only once its login succeeds; later searches reuse
                        // the session, so the language passed here is fixed by that login.
                        client.login("", "", dialog.languageCode, "APP_USER_AGENT");
                        dialog.subtitleClient = client;
                    }
                    String query = (String) input[0];
                    File queryF = new File(query);
                    String fileHash = String.valueOf(queryF.hashCode());
                    String fileSize = String.valueOf(queryF.length());
                    // By default the video file itself is searched. With useHashSearch set, the
                    // trimmed text of the search box is sent instead, with two empty extra
                    // arguments.
                    if (!dialog.useHashSearch)
                        subtitles = dialog.subtitleClient.searchSubtitles(dialog.languageCode, queryF);
                    else {
                        query = dialog.searchInput.getText().toString().trim();
                        subtitles = dialog.subtitleClient.searchSubtitles(dialog.languageCode, query, "", "");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return subtitles;
        }
        return null;
    }

    @Override
    public void onPostExecute(Object subsO) {
        List<SubtitleInfo> subs = (List) subsO;
        switch (mode) {
            case 0:
                break;
            case 1:
                if (dialog.progressBar != null) dialog.progressBar.setVisibility(View.INVISIBLE);
                if (cancelled) return;
                try {
                    dialog.warningText.setVisibility(subs == null ? View.VISIBLE : View.GONE);
                    // This second call decides the warning: it shows only for an empty list, and a
                    // null list from a failure leaves it hidden.
                    dialog.warningText.setVisibility(subs != null && subs.isEmpty() ? View.VISIBLE : View.GONE);
                    // Results replace the list only when non-empty; otherwise the list stays as
                    // onPreExecute cleared it.
                    if (subs != null && !subs.isEmpty()) {
                        dialog.adapter.items = subs;
                        dialog.adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onPreExecute() {
        switch (mode) {
            case 0:
                break;
            case 1:
                dialog.progressBar.setVisibility(View.VISIBLE);
                dialog.adapter.items = null;
                dialog.adapter.notifyDataSetChanged();
                break;
        }
    }

}
