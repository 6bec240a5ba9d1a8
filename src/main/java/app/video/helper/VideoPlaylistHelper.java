package app.video.helper;

import app.video.listener.ActivityClickListener;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

import app.media.DialogClickListener;
import app.media.MediaStoreUtils;
import app.server.FileCleaner;
import app.util2.PermissionUtils;
import app.promo.ConvertDialogFragment;
import app.media.CompletionCallback;
import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.vid.VideoActivity;
import mp3.music.download.player.music.search.vid.videoflt;

/**
 * Centralised utility class for video playlist operations.
 */
public abstract class VideoPlaylistHelper {

    /**
     * Handle popup menu toolbar actions for a video list.
     *
     * @param actionId The MenuItem ID that was selected.
     * @param callback Callback to finish the action mode after the action completes.
     */
    public static void handleMenuAction(Context context, ArrayList playlist, int actionId, CompletionCallback callback) {
        // A null playlist returns without calling the callback, so the action mode stays open; an
        // empty one finishes it and shows a toast.
        if (playlist == null) {
            return;
        }
        if (playlist.isEmpty()) {
            if (callback != null) callback.onComplete();
            Toast.makeText(context, context.getString(R.string.emptyplaylist), Toast.LENGTH_SHORT).show();
            return;
        }
        if (actionId == R.id.action_play) {
            playVideos(context, playlist, 0);

        } else if (actionId == R.id.action_delete) {
            PermissionUtils.launchVideoPlayer(context, playlist);

        } else if (actionId == R.id.action_rename) {
            // fayalaccessvideo's operation 501 renames the first path
            context.startActivity(new Intent(context, mp3.music.download.player.music.search.activity.fayalaccessvideo.class)
                    .putStringArrayListExtra("paths", playlist).putExtra("oprtn", 501));

        } else if (actionId == R.id.action_send || actionId == R.id.action_shareslctd) {
            shareMedia(context, playlist, true);

        } else if (actionId == R.id.action_popup) {
            // Always true here, since the empty case already returned above.
            if (!playlist.isEmpty()) {
                boolean granted = Settings.canDrawOverlays(context);
                if (granted) {
                    try {
                        Intent intent = new Intent(context, videoflt.class);
                        intent.setAction("mp3.music.download.player.music.search.ACTION_START");
                        // The service reads the list from the application singleton, not from the
                        // intent, so it must be set before startService.
                        MyApplication.instance.playlist = playlist;
                        intent.putExtra("key_vidtme", 0L);
                        intent.putExtra("currentpos", 0);
                        context.startService(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without overlay permission the window cannot be drawn; the dialog's OK
                    // button routes the user to grant it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.overlay_permi));
                    builder.setNegativeButton(android.R.string.cancel, new DialogClickListener(12));
                    builder.setPositiveButton(context.getResources().getString(android.R.string.ok),
                            new ActivityClickListener(4, context));
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
        // Runs for every action id, including ones not matched above, so the action mode always
        // closes once the list is non-empty.
        if (callback != null) callback.onComplete();
    }


    /**
     * Save the current sort/display mode to SharedPreferences.
     *
     * @param sortMode Integer sort mode identifier.
     */
    public static void saveDetailsState(FragmentActivity activity, String displayMode, int sortMode) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(
                    "vidsortv2", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("key_viddetailsmid", sortMode);
            editor.putString("key_viddetails", displayMode);
            // commit() writes synchronously, so a following read of these keys sees the new
            // values.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Query all video file paths belonging to specific bucket (folder) IDs.
     *
     * @param bucketIds Array of MediaStore bucket ID strings.
     * @return ArrayList of absolute video file paths, or null if no IDs are given or the query fails.
     */
    public static ArrayList queryVideoPathsByBucket(Context context, String[] bucketIds) {
        StringBuilder selection = new StringBuilder();
        // No bucket ids means no selection can be built; null is returned rather than an empty
        // list.
        if (bucketIds.length < 1) {
            return null;
        }

        // Builds one placeholder per id joined by OR, e.g. three ids give "bucket_id = ? OR
        // bucket_id = ? OR bucket_id = ?", matching the selection arguments one to one.
        for (int i = 0; i < bucketIds.length; i++) {
            selection.append(MediaStore.Video.Media.BUCKET_ID + " = ?");
            if (bucketIds.length > 1 && i < bucketIds.length - 1) {
                selection.append(" OR ");
            }
        }

        ArrayList filePaths = new ArrayList();
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{MediaStore.Video.Media.DATA};

        ContentResolver contentResolver = context.getContentResolver();
        // Newest files come first because of the DATE_ADDED descending order.
        Cursor cursor = contentResolver.query(videoUri, projection, selection.toString(), bucketIds,
                MediaStore.Video.Media.DATE_ADDED + " DESC");

        if (cursor != null) {
            int count = cursor.getCount();
            // Iteration runs by the count read above, so an empty cursor yields an empty list, not
            // null.
            cursor.moveToFirst();
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            for (int i = 0; i < count; i++) {
                filePaths.add(cursor.getString(dataIndex));
                cursor.moveToNext();
            }
            cursor.close();
            return filePaths;
        }
        // Null here means the resolver returned no cursor, distinct from a query with no matches.
        return null;
    }

    /**
     * Get the user's preferred sort direction for video details.
     *
     * @return true if ascending order is preferred.
     */
    public static boolean isDetailsAscending(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(
                    "vidsortv2", Context.MODE_PRIVATE);
            return sp.getBoolean("key_viddetailsasc", false);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure this reports ascending, the opposite of the stored default of false.
            return true;
        }
    }

    /**
     * Play a list of videos. If the host activity's AdManager is ready,
     * playback is handed over to it first.
     *
     * @param playlist      The list of video file paths.
     * @param startPosition The index to start playback from.
     */
    public static void playVideos(Context context, ArrayList playlist, int startPosition) {
        if (playlist == null) {
            return;
        }
        try {
            if (playlist.isEmpty()) return;
            // Audio playback is paused first so two players do not run at once.
            MediaStoreUtils.pauseIfPlaying();
            // The ad path is taken only when the context is the main activity and its ad manager
            // is ready; otherwise playback goes straight to the service or the full-screen
            // activity.
            if ((context instanceof MainActivity) && (((MainActivity) context).adsManager != null) && ((MainActivity) context).adsManager.isReady()) {
                MyApplication myApp = MyApplication.instance;
                if (myApp.fileCleaner == null) {
                    myApp.fileCleaner = new FileCleaner();
                }
                FileCleaner fileCleaner = myApp.fileCleaner;
                // Posting defers the start until the current call stack, such as a menu callback,
                // has returned.
                new Handler().post(
                        new PlayRunnable(context, playlist, fileCleaner,
                                ((MainActivity) context).adsManager, startPosition));
            } else if (MyApplication.instance.useService) {
                Intent intent = new Intent(context, videoflt.class);
                intent.setAction("mp3.music.download.player.music.search.ACTION_START");
                // Both the service and the activity read the list from the application singleton,
                // so it is set before each start.
                MyApplication.instance.playlist = playlist;
                intent.putExtra("key_vidtme", 0L);
                intent.putExtra("currentpos", startPosition);
                context.startService(intent);
            } else {
                Bundle extras = new Bundle();
                MyApplication.instance.playlist = playlist;
                extras.putInt("currentpos", startPosition);
                Intent intent = new Intent();
                intent.setClass(context, VideoActivity.class);
                intent.putExtras(extras);
                // NEW_TASK lets this start from a non-activity context such as the floating
                // service.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reset watch progress for a specific video file.
     *
     * @param filePath      The absolute path of the video file.
     * @param prefs         SharedPreferences containing watch history.
     * @param useSyncCommit If true, use commit(); otherwise apply() (async).
     */
    public static void resetProgress(String filePath, SharedPreferences prefs, boolean useSyncCommit) {
        if (prefs == null) {
            return;
        }
        if (filePath != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // These two keys, the path plus "prog100" and the path plus "prog", are the same ones
            // the floating player writes when saving a resume position.
            editor.putInt(filePath.concat("prog100"), 0);
            editor.putLong(filePath.concat("prog"), 0L);
            if (useSyncCommit) {
                editor.commit();
            } else {
                editor.apply();
            }
        }
    }

    /**
     * Share one or multiple media files using a system share intent.
     *
     * @param paths       List of absolute file paths to share.
     * @param isVideo     true for video MIME type, false for audio.
     */
    public static void shareMedia(Context context, ArrayList paths, boolean isVideo) {
        if (paths == null) {
            return;
        }
        if (paths.isEmpty()) return;
        ArrayList uris = new ArrayList();

        String authority = "mp3.music.download.player.music.search.provider";

        // Paths that no longer exist, or that the provider cannot map, are skipped silently, so
        // the URI list can be shorter than the input.
        for (String filePath : (ArrayList<String>) paths) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    Uri uri = FileProvider.getUriForFile(context, authority, file);
                    uris.add(uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String type = isVideo ? "video/*" : "audio/*";
        Intent intent = new Intent();

        String defaultTitle = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("intent_t", context.getString(R.string.share_music_app));
        String packageName = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("intent_pkg", context.getPackageName());

        // The same store link is attached as both subject and text; the title and package can be
        // overridden through the default preferences.
        String shareUrl = defaultTitle + " https://play.google.com/store/apps/details?id=" + packageName;
        intent.putExtra(Intent.EXTRA_SUBJECT, shareUrl);
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        intent.setType(type);

        // A single file uses ACTION_SEND; zero or several files use SEND_MULTIPLE, so a list with
        // no existing files still opens the chooser.
        if (uris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) uris.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        // Grants the receiving app read access to the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.send)));
    }

    /**
     * Format a duration in milliseconds to a human-readable time string.
     * Returns "HH:MM:SS" for videos longer than 1 hour, or "MM:SS" otherwise.
     *
     * @param milliseconds The duration in milliseconds.
     * @return Formatted time string.
     */
    public static String formatTime(int milliseconds) {
        try {
            // Example: 3725000 ms gives 1 hour, 125000 ms left, 2 minutes, 5 seconds, formatted
            // "01:02:05"; 125000 ms alone gives "02:05".
            int hours = milliseconds / 3600000;
            int remaining = milliseconds - (hours * 3600000);
            int minutes = remaining / 60000;
            int seconds = (remaining - (minutes * 60000)) / 1000;
            if (hours > 0) {
                return String.format("%02d:%02d:%02d", hours, minutes, seconds);
            }
            return String.format("%02d:%02d", minutes, seconds);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Open a video in the converter app, or otherwise show the converter dialog.
     *
     * @param videoPath   The absolute path of the video file.
     * @param toMp3       true to open the video-to-MP3 converter, false for the video editor/cutter.
     */
    public static void openConverter(AppCompatActivity activity, String videoPath, boolean toMp3) {
        try {
            // The converter must be installed in at least this version to take the video.
            boolean supported;
            try {
                PackageInfo packageInfo = activity.getPackageManager()
                        .getPackageInfo("mp3videoconverter.videotomp3converter.audioconverter", 0);
                int versionCode = packageInfo.versionCode;
                // Any lookup failure, including the package not being installed, counts as
                // unsupported and falls through to the dialog.
                supported = versionCode >= 91014118;
            } catch (Exception e) {
                supported = false;
            }
            if (supported) {
                openVideoInConvertor(activity, videoPath, toMp3);
                return;
            }

            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ConvertDialogFragment newFragment = new ConvertDialogFragment();
            Bundle args = new Bundle();
            args.putInt("num", 2);
            newFragment.setArguments(args);
            newFragment.show(ft, "dialog_video");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Launch the converter app with a specific video file.
     *
     * @param videoPath The absolute path of the video file.
     * @param toMp3     true for audio extraction, false for video editing.
     */
    private static void openVideoInConvertor(Context context, String videoPath, boolean toMp3) {
        Bundle extras = new Bundle();
        extras.putString("key_vidpath", videoPath);
        Intent intent = new Intent();
        // The target is chosen only by action string; if nothing handles it, startActivity throws
        // and the caller's catch absorbs it.
        intent.setAction(toMp3 ? "video.to.mp3.convert" : "video.editor.cutter");
        intent.putExtras(extras);
        context.startActivity(intent);
    }
}
