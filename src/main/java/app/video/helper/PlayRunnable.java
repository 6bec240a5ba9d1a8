package app.video.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import app.ads.ConsentManager;
import app.server.FileCleaner;
import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.vid.VideoActivity;

/**
 * The ad path of VideoPlaylistHelper.playVideos, posted when the main screen's ad manager is ready:
 * it hands the list over and opens the full-screen player at startPosition. (The ad itself belongs
 * to the ads host, which is a stand-in here.)
 */
public final class PlayRunnable implements Runnable {
    public final Context context;
    public final ArrayList playlist;
    public final FileCleaner fileCleaner;
    public final ConsentManager adManager;
    public final int startPosition;

    public PlayRunnable(Context context, ArrayList playlist, FileCleaner fileCleaner, ConsentManager adManager, int startPosition) {
        this.context = context;
        this.playlist = playlist;
        this.fileCleaner = fileCleaner;
        this.adManager = adManager;
        this.startPosition = startPosition;
    }

    @Override
    public void run() {
        // The list is handed over through the application object rather than the intent, and each
        // call replaces the previous list.
        MyApplication.instance.playlist = playlist;
        Bundle extras = new Bundle();
        // The start index travels under the key "currentpos", so the reading side must use that
        // exact string.
        extras.putInt("currentpos", startPosition);
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtras(extras);
        // Only the playlist and start position are used here; fileCleaner and adManager are stored
        // but not read.
        context.startActivity(intent);
    }
}
