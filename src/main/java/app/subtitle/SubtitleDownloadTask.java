/*
 * Background download of one chosen subtitle into the app's subtitle folder, named after the video
 * file. doInBackground fetches the file through the dialog's logged-in client, deletes the video's
 * earlier subtitle files and writes the new one, returning true, false or null. onPostExecute then
 * hides the progress bar and either posts "subtitle_dwmld" on EventBus with a success toast or
 * shows a failure toast, and finally removes the dialog. Setting cancelled stops the work at the
 * checks before and after the network call, and skips everything in onPostExecute except hiding
 * the progress bar.
 */
package app.subtitle;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.media.AppUtils;

import com.github.wtekiela.opensub4j.response.SubtitleFile;
import com.github.wtekiela.opensub4j.response.SubtitleInfo;

import java.io.File;
import java.util.List;

import mp3.music.download.player.music.search.R;

import asynctask.BaseAsyncTask;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;

public final class SubtitleDownloadTask extends BaseAsyncTask {

    public final SubtitleDialog dialog;
    public final SubtitleInfo info;
    public final String videoPath;

    public SubtitleDownloadTask(SubtitleDialog dialog, SubtitleInfo info, String videoPath) {
        super();
        this.dialog = dialog;
        this.info = info;
        this.videoPath = videoPath;
    }

    @Override
    public Object doInBackground(Object[] input) {
        // Null means cancelled or failed, e.g. a null client, an empty download list or a write
        // error, all of which are caught below.
        Boolean result = null;
        try {
            if (cancelled)
                return result;
            List<SubtitleFile> subFiles = dialog.subtitleClient.downloadSubtitles(info.getSubtitleFileId());
            if (cancelled)
                return result;
            // Only the first file returned for the id is used.
            SubtitleFile subFile = subFiles.get(0);
            // Old subtitle files are deleted only once a downloaded file is available.
            clearSubtitle(videoPath);
            info.getFileName();
            info.getFormat();
            result = writeSubtitle(subFile, info.getFormat(), videoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onPostExecute(Object in) {
        // Null and false both lead to the failure toast.
        Boolean result = (Boolean) in;
        try {
            if (dialog.progressBar != null) dialog.progressBar.setVisibility(View.INVISIBLE);
            if (cancelled)
                return;
            // The player is told only when a file was written.
            if (Boolean.TRUE.equals(result)) {
                EventBus.getDefault().post("subtitle_dwmld");
                Toast.makeText(dialog.getContext(), R.string.subtle_downlded, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(dialog.getContext(), R.string.no_service, Toast.LENGTH_LONG).show();
            // The dialog is closed after either outcome; exceptions here, such as a null activity,
            // are caught and printed.
            dialog.getActivity().getSupportFragmentManager().beginTransaction().remove(dialog).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreExecute() {
        dialog.progressBar.setVisibility(View.VISIBLE);
        Context mContext = dialog.getContext();
    }

    /**
     * Writes the downloaded subtitle into the subtitle folder as "<video file name>_dwn.srt", or
     * "<video file name>.<format>" for other formats, where AppUtils.findSubtitleFile looks.
     */
    private static Boolean writeSubtitle(SubtitleFile subFile, String format, String path) throws IOException {
        // Example: path "/v/movie.mp4" with format "srt" gives "movie.mp4_dwn.srt", format "ASS"
        // gives "movie.mp4.ass", and a null format counts as srt. The content is written as UTF-8,
        // and success is judged by whether the file exists.
        String ext = format == null || format.equalsIgnoreCase("srt") ? "_dwn.srt" : "." + format.toLowerCase();
        File out = new File(AppUtils.getSubtitleDir(), FilenameUtils.getName(path) + ext);
        FileUtils.writeStringToFile(out, subFile.getContent().getContent(), StandardCharsets.UTF_8);
        return out.exists();
    }

    // removes subtitle files previously stored for this video
    private void clearSubtitle(String path) {
        try {
            // Each suffix is appended to the video's full file name, the same naming writeSubtitle
            // uses; failed deletions are ignored.
            String[] extArr = new String[]{"_dwn.srt", (".srt"), (".ssa"), (".ass"), (".scc"), (".stl"), (".ttml"), (".txt"), (".smi")};
            for (String e : extArr) {
                File toDel = AppUtils.getSubtitleDir();
                toDel = new File(toDel.getAbsolutePath() + "/" + FilenameUtils.getName(path) + e);
                if (toDel.exists())
                    toDel.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
