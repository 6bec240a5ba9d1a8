package app.playback.binder;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BaseBundle;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;

import asynctask.BaseAsyncTask;
import audio.AudioFormats;
import app.media.AppUtils;
import app.media.MediaStoreUtils;
import app.util.FileCleaner;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;

import org.apache.commons.io.FileUtils;

/**
 * Saves the current album art for the cast device to fetch, then in onPostExecute builds the media
 * info and loads or resumes the cast.
 */
public final class CastMediaLoadTask extends BaseAsyncTask {
    public String artUrl;
    public final MediaPlaybackService service;
    public final String contentUrl, title;

    public CastMediaLoadTask(MediaPlaybackService service, final String url, final String title) {
        this.service = service;
        this.contentUrl = url;
        this.title = title;
    }

    @Override
    public final Object doInBackground(final Object[] params) {
        // Both steps bail out when cancelled or without a cast session or remote client.
        if (cancelled || service.castSession == null) {
            return null;
        }
        if (service.remoteMediaClient == null) {
            return null;
        }
        // A random suffix of 0 to 999 gives each art file a distinct name.
        final String filename = title + ("" + new Random().nextInt(1000));
        if (service.albumArtHandler != null) {
            Bitmap bm = MediaStoreUtils.getArtwork(service,
                    service.getAudioId(), service.getAlbumId(), true);
            File file = null;
            if (bm != null) {
                File albumArtDir = null;
                try {
                    albumArtDir = new File(AppUtils.getPublicDirectory(113, ".albumart"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (albumArtDir != null && albumArtDir.exists()) {
                        // Cleanup old files
                        FileUtils.cleanDirectory(albumArtDir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                file = new File(albumArtDir, AudioFormats.concat(filename, ".png"));
                try {
                    OutputStream os = new FileOutputStream(file);
                    bm.compress(Bitmap.CompressFormat.PNG, 85, os);
                    os.flush();
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // artUrl is set only when the file cleaner exists and a file was made; it points at
            // port 8090 on the service's address using the same name.
            if (FileCleaner.instance != null && file != null) {
                if (file.exists()) {
                    String filePath = file.getAbsolutePath();
                    int x = filePath.lastIndexOf('/');
                    // The file's parent folder is passed on; a path with no slash past the second
                    // character falls back to the current folder.
                    if (x > 1) {
                        filePath = filePath.substring(0, x);
                    } else {
                        filePath = ".";
                    }
                    FileCleaner.instance.setDirectory(new File(filePath));
                }
                artUrl = "http://" + service.ipAddress
                        + ":8090/" + filename + ".png";
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(final Object result) {
        if (cancelled || service.castSession == null) {
            return;
        }
        if (service.remoteMediaClient == null) {
            return;
        }
        final MediaMetadata mediaMetadata = new MediaMetadata(1);
        MediaMetadata.n(1, "com.google.android.gms.cast.metadata.TITLE");
        final BaseBundle bundle = mediaMetadata.k;
        bundle.putString("com.google.android.gms.cast.metadata.TITLE", title);
        final String artist = service.getArtistName();
        MediaMetadata.n(1, "com.google.android.gms.cast.metadata.ARTIST");
        bundle.putString("com.google.android.gms.cast.metadata.ARTIST", artist);
        // Album art is only available when it could be saved and served
        if (artUrl != null) {
            mediaMetadata.j.add(new WebImage(Uri.parse(artUrl), 0, 0));
        }
        final MediaInfo.Builder builder = new MediaInfo.Builder(contentUrl);
        builder.c = service.getString(R.string.content_type_music);
        builder.b = 1;
        builder.d = mediaMetadata;
        final MediaInfo mediaInfo = builder.a();
        try {
            service.castMediaLoaded = false;
            // When resuming a cast that reports true from o(), the local position is taken from
            // the remote one with position syncing off during the seek.
            if (service.resumeCast && service.remoteMediaClient.o()) {
                service.syncCastPosition = false;
                service.seek(service.remoteMediaClient.d());
                service.syncCastPosition = true;
                if (!service.playing) {
                    service.castStarting = true;
                    // Start the cast updates after a short delay
                    DelayedServiceRunnable cstStart = new DelayedServiceRunnable(service, 1);
                    // The delayed runnable with code 1 is posted 500 ms ahead of play() while
                    // castStarting is set.
                    service.mainHandler.postDelayed(cstStart, 500L);
                    service.play();
                }
                service.castMediaLoaded = true;
            } else {
                service.notifyChange("com.android.music.castupdatenotconnected");
                new MediaLoadOptions.Builder();
                service.remoteMediaClient.q(mediaInfo,
                        new MediaLoadOptions(0L)).setResultCallback(
                        new CastConnectResultCallback(CastMediaLoadTask.this));
            }
            // resumeCast is cleared after either branch, so a resume is tried only once.
            service.resumeCast = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
