/*
 * Static helpers for the media screens: density scaling, subtitle lookup, grid sizing, storage
 * path checks, public folder creation, audio type checks, haptics, action-mode tinting and tag
 * writing through jaudiotagger. A static block builds three image-loader option sets and reads the
 * external-storage root once, when the class loads. isInExternalStorage compares paths against
 * that root. findSubtitleFile calls getSubtitleDir, which builds on getPublicDirectory, so a
 * lookup can create folders as a side effect.
 */
package app.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.tags.MetaTag;
import asynctask.BaseAsyncTask;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.apache.commons.io.FilenameUtils;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.AndroidArtwork;
import org.jaudiotagger.tag.images.Artwork;

public abstract class AppUtils {

    /**
     * Three image-loader option sets assigned once in the static block; all use RGB_565 and a
     * main-looper handler, and they differ in disk caching, fade-in and load delay.
     */
    public static final DisplayImageOptions THUMB_OPTIONS;
    public static final DisplayImageOptions DEFAULT_OPTIONS;
    public static final DisplayImageOptions LARGE_OPTIONS;
    /**
     * Storage root captured at class load; isInExternalStorage tests other paths against it as a
     * plain string prefix.
     */
    public static final String EXTERNAL_ROOT;
    public static final String SORT_DB_NAME;
    public static final String ITEMS_KEY;
    public static final String SHOW_AD_OPEN_WITH_KEY;
    public static final int SHADOW_COLOR = Color.parseColor("#30000000");
    /**
     * Multiplies by the system display density and truncates toward zero, so with density 2.75 a
     * value of 10 gives 27.5, returned as 27.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) ((dp * displayMetrics.density));
    }

    /**
     * Searches two places and returns the absolute path of the first file that exists: first the
     * shared subtitle folder, then beside the video. Returns null when no candidate exists or
     * anything throws.
     */
    public static String findSubtitleFile(String videoFilePath) {
        try {
            // Array order sets priority because the first existing file wins, so a _dwn.srt file
            // is preferred over a plain .srt.
            String[] subtitleFormats = {"_dwn.srt", ".srt", ".ssa", ".ass", ".scc",".stl",".smi", ".ttml", ".txt"};
            String subtitleFilePath = "";
            for (String format : subtitleFormats) {
                File subtitleDir = AppUtils.getSubtitleDir();
                // This candidate keeps the video's full name with its extension, e.g. clip.mp4
                // gives <subtitle folder>/clip.mp4.srt.
                subtitleFilePath = subtitleDir.getAbsolutePath() + "/" + FilenameUtils.getName(videoFilePath) + format;

                File subtitleFile = new File(subtitleFilePath);
                if (subtitleFile.exists()) {
                    subtitleFile.getAbsolutePath();

                    return subtitleFile.getAbsolutePath();
                }
            }

            String videoFileNameWithoutExtension = "";
            try {
                // The beside-the-video pass needs a path containing both a slash and a dot;
                // otherwise the base name stays empty.
                if (videoFilePath == null || !videoFilePath.contains("/") || !videoFilePath.contains(".")) {

                } else {
                    // Cuts at the last dot, so /sdcard/Movies/clip.mp4 becomes /sdcard/Movies/clip
                    // and the loop tries /sdcard/Movies/clip_dwn.srt, then
                    // /sdcard/Movies/clip.srt, and so on.
                    videoFileNameWithoutExtension = videoFilePath.substring(0, videoFilePath.lastIndexOf("."));
                }
            } catch (Exception e) {

                e.printStackTrace();
            }


            for (String format : subtitleFormats) {
                subtitleFilePath = videoFileNameWithoutExtension + format;

                File subtitleFile = new File(subtitleFilePath);
                if (subtitleFile.exists()) {
                    subtitleFile.getAbsolutePath();

                    return subtitleFile.getAbsolutePath();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;

    }
    /**
     * Column count from two resource flags: landscape gives 6 on tablets and 4 otherwise, portrait
     * gives 3 on tablets and 2 otherwise.
     */
    public static int getGridColumns(FragmentActivity activity) {
        boolean isLand = activity.getResources().getBoolean(R.bool.islandscape);
        int clcnt = 4;
        if (isLand) {
            if (activity.getResources().getBoolean(R.bool.isTablet)) {
                clcnt = 6;
            }
        } else {
            clcnt = 2;
            if (activity.getResources().getBoolean(R.bool.isTablet)) {
                clcnt = 3;
            }

        }
        return clcnt;
    }

     public static boolean isInExternalStorage(String path) {

            if (path == null) {
                return false;
            }
            if (path.startsWith("file://")) {
                path = path.substring(7);
            }
            if (!path.startsWith("/")) {
                return false;
            }
            if (path.startsWith(EXTERNAL_ROOT)) {
                return true;
            }
            return false;
        }

    /**
     * Null streams are ignored and an IOException from close is swallowed; unchecked exceptions
     * still propagate.
     */
    public static void closeQuietly(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
        }
    }

    public static boolean isRtl(Resources resources) {
        // 1 is View.LAYOUT_DIRECTION_RTL, so this is true only for right-to-left layouts.
        return resources.getConfiguration().getLayoutDirection() == 1;
    }

    /**
     * Returns a folder's absolute path, creating the folder if needed, or an empty string when it
     * neither exists nor can be created. From API 30 the type picks the public Movies (111), Music
     * (112) or Pictures (113) folder as the parent; below 30 the child sits directly under the
     * storage root and type is not read.
     */
    public static String getPublicDirectory(int type, String child) {
        boolean ready = false;
        File result = null;
        File dir = null;
        if (Build.VERSION.SDK_INT >= 30) {
            switch (type) {
                case 111:
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/" + child);
                    break;
                case 112:
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" + child);
                    break;
                case 113:
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + child);
                    break;
                default:
            }
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + "/" + child);
        }
        if (dir.exists()) {
            ready = true;
        } else if (dir.mkdirs()) {
            ready = true;
        }
        if (ready) {
            result = dir;
        }
        return result == null ? "" : result.getAbsolutePath();
    }

    /**
     * True only for a non-null task whose status field equals 3.
     */
    public static boolean isPlayingState(BaseAsyncTask task) {
        return task != null && task.status == 3;
    }

    /**
     * Case-insensitive suffix test against six extensions in the default locale; a null path
     * throws inside the try, so the result is false.
     */
    public static boolean isSupportedAudio(String audioPath) {
        String[] exts;
        exts = new String[]{".mp3", ".ogg", ".wav", ".aac", ".amr", ".m4a"};
        boolean matchfound = false;

        try {
            String testpath = audioPath.toLowerCase(Locale.getDefault());
            for (String ex : exts) {
                if (testpath.endsWith(ex)) {
                    matchfound = true;
                    break;
                }
            }
        } catch (Exception e_h) {


            e_h.printStackTrace();

        }
        return matchfound;
    }

    /** A short buzz that confirms a long press. */
    public static void vibrate(Context context) {
        // Vibrates for 50 ms, and only when the vibrator service exists and reports hardware.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(50);
        }
    }

    /**
     * Subtitle folder taken from getPublicDirectory type 111; mkdirs is tried again here, and
     * findSubtitleFile only checks candidate files with exists(), so a missing folder simply gives
     * no match.
     */
    public static File getSubtitleDir() {

        File main_dir = new File(getPublicDirectory(111, "MP3player/Subtitle"));
        if (!main_dir.exists()) {
            main_dir.mkdirs();
        }
        return main_dir;
    }


    /**
     * Colors the action-mode bar, found in the window's decor view, with MyApplication.themeColor;
     * does nothing when that bar is absent and prints any exception.
     */
    public static void applyActionBarBackground(FragmentActivity activity) {
        try {
            View action_mode_bar = activity.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_mode_bar);
            if (action_mode_bar != null) {
                action_mode_bar.setBackgroundColor(MyApplication.themeColor);
            }
        } catch (Exception e) {


            e.printStackTrace();


        }
    }

    /**
     * Writes the non-null fields of the MetaTag; it returns true only when the file was written.
     */
    public static boolean writeTagsToFile(MetaTag metaTag) {
        boolean isupdate = false;
        String sourceFile = (String) metaTag.path;
        // A null or empty path returns false without opening any file.
        if (sourceFile != null && !"".equals(sourceFile)) {
            File source = new File(sourceFile);
            try {
                Tag aTag;
                AudioFile jf = null;
                try {
                    // A read failure is only printed: jf stays null and aTag becomes null, so
                    // setting any field below throws and the outer catch leaves the result false.
                    jf = AudioFileIO.read(source);
                } catch (Exception e) {

                    e.printStackTrace();
                }
                if (jf != null) {
                    // A file with no tag gets the library's default tag for its format, so fields
                    // can be set on it.
                    if (jf.getTag() == null) {
                        jf.setTag(jf.createDefaultTag());
                    }
                    aTag = jf.getTag();
                } else {
                    aTag = null;
                }


                if (metaTag.artwork != null) {
                    File mallbumArt = (File) metaTag.artwork;

                    mallbumArt.getAbsolutePath();
                    Artwork artworkjp = AndroidArtwork.createArtworkFromFile(mallbumArt);
                    aTag.setField(artworkjp);

                }

                if (metaTag.title != null) {
                    aTag.setField(FieldKey.TITLE, (String) metaTag.title);
                }

                if (metaTag.artist != null) {
                    aTag.setField(FieldKey.ARTIST, (String) metaTag.artist);
                }

                if (metaTag.album != null) {
                    aTag.setField(FieldKey.ALBUM, (String) metaTag.album);
                }

                // Only four-digit years are written: 2019 is set, while 0, 99 or 10000 leave the
                // year as it was.
                if (metaTag.year > 999 && metaTag.year < 10000) {
                    aTag.setField(FieldKey.YEAR, String.valueOf(metaTag.year));
                }

                // Track numbers of 0 or below count as unset and are not written.
                if (metaTag.track > 0) {
                    aTag.setField(FieldKey.TRACK, String.valueOf(metaTag.track));
                }
                try {
                    try {
                        jf.setTag(aTag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // isupdate turns true only after write returns; CannotWriteException is caught
                    // here and any other exception by the outer catch, both leaving false.
                    AudioFileIO.write(jf);
                    isupdate = true;
                } catch (CannotWriteException ex_y) {
                    ex_y.printStackTrace();
                }
            } catch (Exception e_h) {


                e_h.printStackTrace();
            }
        }

        return isupdate;
    }

    static {
        // RGB_565 stores no alpha and uses two bytes per pixel, half of ARGB_8888, for every
        // option set below.
        Bitmap.Config config = Bitmap.Config.RGB_565;

        // built once and then discarded
        DisplayImageOptions.Builder unusedBuilder = new DisplayImageOptions.Builder();
        unusedBuilder.displayer(new FadeInBitmapDisplayer(10));
        unusedBuilder.cacheInMemory(true);
        unusedBuilder.bitmapConfig(config);
        unusedBuilder.cacheOnDisk(false);
        unusedBuilder.handler(new Handler(Looper.getMainLooper()));
        unusedBuilder.build();

        // Thumbnails: memory cache only, no load delay and no fade, scaled down exactly to the
        // target size; only the default set below also caches on disk.
        DisplayImageOptions.Builder thumbBuilder = new DisplayImageOptions.Builder();
        thumbBuilder.cacheInMemory(true);
        thumbBuilder.delayBeforeLoading(0);
        thumbBuilder.cacheOnDisk(false);
        thumbBuilder.imageScaleType(ImageScaleType.EXACTLY);
        thumbBuilder.bitmapConfig(config);
        thumbBuilder.handler(new Handler(Looper.getMainLooper()));
        THUMB_OPTIONS = thumbBuilder.build();

        DisplayImageOptions.Builder defaultBuilder = new DisplayImageOptions.Builder();
        defaultBuilder.cacheInMemory(true);
        defaultBuilder.cacheOnDisk(true);
        defaultBuilder.imageScaleType(ImageScaleType.EXACTLY);
        defaultBuilder.bitmapConfig(config);
        defaultBuilder.handler(new Handler(Looper.getMainLooper()));
        DEFAULT_OPTIONS = defaultBuilder.build();

        DisplayImageOptions.Builder largeBuilder = new DisplayImageOptions.Builder();
        // Large images fade in over 100 ms and wait 100 ms before loading, with memory caching
        // only.
        largeBuilder.displayer(new FadeInBitmapDisplayer(100));
        largeBuilder.cacheInMemory(true);
        largeBuilder.delayBeforeLoading(100);
        largeBuilder.cacheOnDisk(false);
        largeBuilder.imageScaleType(ImageScaleType.EXACTLY);
        largeBuilder.bitmapConfig(config);
        largeBuilder.handler(new Handler(Looper.getMainLooper()));
        LARGE_OPTIONS = largeBuilder.build();


        EXTERNAL_ROOT = Environment.getExternalStorageDirectory().getPath();

        SORT_DB_NAME = "sortdbv1";

        ITEMS_KEY = "items";
        SHOW_AD_OPEN_WITH_KEY = "showadinopenwith";
    }
}
