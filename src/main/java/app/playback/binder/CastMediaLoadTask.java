/*
 * Sends the current track to a cast device in two phases. The background phase writes the current
 * album art as a PNG into an emptied public folder, points the local file server at that folder
 * and records an image URL. The post-execute phase then builds cast metadata from the title, the
 * artist, the content URL and that image URL. When resuming a cast whose remote client already has
 * a media session, it only copies the remote position and starts playback. Otherwise it asks the
 * remote client to load the media from position zero, and CastConnectResultCallback handles the
 * result. Both phases return early when the task is cancelled or the service has no cast session
 * or remote client.
 */
package app.playback.binder;

import android.graphics.Bitmap;
import android.net.Uri;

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
import app.server.FileCleaner;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;

import org.apache.commons.io.FileUtils;

public final class CastMediaLoadTask extends BaseAsyncTask {
    /**
     * Set only in doInBackground when the file server exists and an artwork file was created; it
     * stays null otherwise, and then no image is attached.
     */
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
        if (cancelled || service.castSession == null) {
            return null;
        }
        if (service.remoteMediaClient == null) {
            return null;
        }
        // A random suffix from 0 to 999 is appended to the title, so "Song" may become "Song417";
        // the same name is used for the saved PNG and for the URL path the server answers.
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
                // A failure to empty the folder is only logged, and the new image is still
                // written.
                try {
                    if (albumArtDir != null && albumArtDir.exists()) {
                        // Cleanup old files
                        FileUtils.cleanDirectory(albumArtDir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the folder lookup failed, albumArtDir is null and the file name resolves
                // against the working directory.
                file = new File(albumArtDir, AudioFormats.concat(filename, ".png"));
                try {
                    OutputStream os = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 85 has no effect.
                    bm.compress(Bitmap.CompressFormat.PNG, 85, os);
                    os.flush();
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // file is non-null only when a bitmap was found, so tracks without artwork get no URL.
            if (FileCleaner.server != null && file != null) {
                if (file.exists()) {
                    String filePath = file.getAbsolutePath();
                    // The parent folder is cut at the last slash, e.g.
                    // "/storage/x/.albumart/Song417.png" gives "/storage/x/.albumart"; a slash at
                    // index 0 or 1, or none at all, yields ".".
                    int x = filePath.lastIndexOf('/');
                    if (x > 1) {
                        filePath = filePath.substring(0, x);
                    } else {
                        filePath = ".";
                    }
                    FileCleaner.server.setRootDir(new File(filePath));
                }
                artUrl = "http://" + FileCleaner.ipAddress
                        + ":8090/" + filename + ".png";
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(final Object result) {
        // Checked again because the cast session or remote client may have gone while the
        // background phase ran.
        if (cancelled || service.castSession == null) {
            return;
        }
        if (service.remoteMediaClient == null) {
            return;
        }
        final MediaMetadata mediaMetadata = new MediaMetadata(1);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, title);
        final String artist = service.getArtistName();
        mediaMetadata.putString(MediaMetadata.KEY_ARTIST, artist);
        // Album art is only available when it could be saved and served
        if (artUrl != null) {
            mediaMetadata.addImage(new WebImage(Uri.parse(artUrl), 0, 0));
        }
        final MediaInfo.Builder builder = new MediaInfo.Builder(contentUrl);
        builder.setContentType(service.getString(R.string.content_type_music));
        builder.setStreamType(1);
        builder.setMetadata(mediaMetadata);
        final MediaInfo mediaInfo = builder.build();
        try {
            // Cleared before branching: the resume branch sets it back at once, while the load
            // branch leaves it to CastConnectResultCallback.
            service.castMediaLoaded = false;
            // When resuming a cast whose device still holds the media, the local position is taken
            // from the remote one with position syncing off during the seek.
            if (service.resumeCast && service.remoteMediaClient.hasMediaSession()) {
                service.syncCastPosition = false;
                service.seek(service.remoteMediaClient.getApproximateStreamPosition());
                // Position syncing is switched back on right after the seek returns.
                service.syncCastPosition = true;
                if (!service.playing) {
                    service.remoteStateChanging = true;
                    // Start the cast updates after a short delay
                    ServiceFlagRunnable cstStart = new ServiceFlagRunnable(service, 1);
                    // The delayed runnable with code 1 is posted 500 ms ahead of play() while
                    // remoteStateChanging is set.
                    service.playerHandler.postDelayed(cstStart, 500L);
                    service.play();
                }
                service.castMediaLoaded = true;
            } else {
                service.notifyChange("com.android.music.castupdatenotconnected");
                // Loads from position 0; the callback then seeks the local player to 0 as well, so
                // both sides start together.
                service.remoteMediaClient.load(mediaInfo,
                        new MediaLoadOptions.Builder().setPlayPosition(0L).build()).setResultCallback(
                        new CastConnectResultCallback(CastMediaLoadTask.this));
            }
            // Cleared after either branch so the next run does a fresh load; if an exception is
            // thrown first it stays set.
            service.resumeCast = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
