/*
 * Static helpers that read the Android MediaStore audio tables and act on the results for the rest
 * of the app. Most lookups build an SQL selection from the default preferences, run it through
 * query and then return the Cursor or copy its _ID column into a long array. The preference
 * filters are a minimum duration, music-only and the excluded folders added by
 * appendExcludeFilter. Playback helpers work through the shared static playbackService, and
 * unbindPlaybackService clears it once serviceBindings holds no more connections. Sort choices
 * live in a separate preferences file that getSortOrder and getSortAscending read and the save and
 * toggle methods write. The remaining helpers decode artwork or start activities for sharing,
 * ringtones, tag editing, audio editing and file info.
 */
package app.media;

import aby.slidinguu.panel.SlidingUpPanelLayout;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import app.playback.service.PlaybackService;
import app.filebrowser.MenuDispatcher;
import app.dispatch.ActionDispatcher;
import app.video.helper.VideoPlaylistHelper;
import org.greenrobot.eventbus.EventBus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.Activity_EditTag;
import mp3.music.download.player.music.search.activity.Activity_permission;
import mp3.music.download.player.music.search.activity.AdActivity;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import mp3.music.download.player.music.search.activity.fayalaccessaudio;
import mp3.music.download.player.music.search.cutter.AudioEditor;

public abstract class MediaStoreUtils {

    /** 全局选项/设置 */
    public static SharedPreferences prefs;

    /**
     * Shared projection for the song-list cursors returned by getRecentSongsCursor,
     * getSongsByIdsCursor, queryTracksByArtistOrAlbum and getAllSongsCursor, so code reading those
     * cursors can look columns up by these names.
     */
    public static final String[] songProjection = {
        MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID,
        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM,
        MediaStore.Audio.Media.DATA
    };

    /** 全局播放服务绑定 */
    public static final HashMap serviceBindings = new HashMap();

    /** 空ID列表 */
    public static final long[] EMPTY_IDS = new long[0];

    /** 创建字符串BUILDER */
    public static final StringBuilder formatBuilder = new StringBuilder();
    /** 创建字符串格式IMPL */
    public static final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    /** 创建时间对象 */
    public static final Object[] formatArgs = new Object[5];

    /**
     * Decode settings that getArtwork passes to BitmapFactory.decodeStream; the static block sets
     * them to RGB_565 without dithering, two bytes per pixel instead of the four that ARGB_8888
     * needs.
     */
    public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * Base of the album art table; getArtwork and loadAlbumArt append an album id to it with
     * ContentUris.withAppendedId, so album 12 is read from this path followed by /12.
     */
    public static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    public static final HashMap cache = new HashMap();

    /** 后台播放服务 */
    public static PlaybackService playbackService = null;

    /** 通用全局变量 */
    public static final ArrayList parentDirs = new ArrayList();

    /** 排除路径分隔符 */
    public static final String excludeDelimiter = "\u00f3\u0178";

    /**
     * Starts at -1 to mean no mount count has been cached yet.
     */
    public static int cachedMediaMountCount = -1;

    static {
        BitmapFactory.Options options = new BitmapFactory.Options();
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        // These two settings on the shared decodeOptions are the ones getArtwork uses for album
        // art.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inDither = false;
    }

    // ==================== 媒体编辑 ====================

    /**
     * 获取最近添加的歌曲
     */
    public static Cursor getRecentSongsCursor(Context context) {

        Cursor cs = null;
        try {
            StringBuilder sb = new StringBuilder();
            // "numweeks" is a setting (SeekBarPreferenceShake): the default preferences hold it
            SharedPreferences rcnpref = PreferenceManager.getDefaultSharedPreferences(context);
            // A week is 604800 seconds, so the default of 2 weeks gives a window of 1209600
            // seconds. The window is kept in seconds because DATE_ADDED is stored in seconds since
            // the epoch, not milliseconds.
            int rwk = 604800 * rcnpref.getInt("numweeks", 2); // 默认2周
            long cur = System.currentTimeMillis();
            // Cutoff in epoch seconds: the current millisecond time divided by 1000, minus the
            // window. With the default window, a track added 10 days ago passes the filter and one
            // added 15 days ago does not.
            long tm = cur / 1000 - rwk;
            if (isShowMusicOnly(context)) {
                sb.append(MediaStore.Audio.Media.IS_MUSIC + " != 0" + " AND "
                    + MediaStore.Audio.Media.DATE_ADDED + ">" + tm);
            } else {
                sb.append(MediaStore.Audio.Media.DATE_ADDED + ">" + tm);
            }
            // The minimum duration comes back in milliseconds to match the DURATION column; 0
            // means the setting is off and no duration clause is written.
            int exclday = getExcludedDurationMs(context);
            if (exclday > 0) {
                sb.append(" AND " + MediaStore.Audio.Media.DURATION + " > " + exclday);
            }
 
            // The selection always holds a DATE_ADDED clause at this point, so the exclusions have
            // to be joined to it with AND.
            boolean hasClause = true;
            appendExcludeFilter(context, sb , hasClause);
            // Newest additions first. A null from query, or any exception while building the
            // selection, ends as a null return, so callers must check for null before reading.
            cs = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songProjection, sb.toString(),
                null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
            if (cs != null) {
                return cs;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }


    /**
     * 通过ID获取歌曲信息
     */
    public static Cursor getSongsByIdsCursor(Context context, Long [] ids) {
        
        // Both a null and an empty id array return null rather than an empty cursor.
        if (ids == null)
            return null;
        if (ids.length < 1)
            return null;

        // Ids are written straight into an IN list: ids 3, 8 and 11 give _id IN (3,8,11). They are
        // longs, so they need no quoting or binding.
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media._ID + " IN (");
        for (int i = 0; i < ids.length; i++) {
            where.append(ids[i]);
            if (i < ids.length - 1) {
                where.append(",");
            }
        }
        where.append(")");

        // Rows come back sorted by duration, not in the order of the ids array.
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songProjection, where.toString(), null,
            MediaStore.Audio.Media.DURATION);
    }

    /**
     * 通过艺术家/专辑ID获取歌曲信息
     * p1 艺术家或专辑ID
     * p2 类别（100 艺术家，101 专辑）
     */
    public static Cursor queryTracksByArtistOrAlbum(FragmentActivity ctx, String id, int kind) {

        Cursor crs = null;
        String [] args = { id };
        StringBuilder sb = new StringBuilder();
        String sord = null;
        int exclday = getExcludedDurationMs(ctx);
        // kind picks the key column and the order: 100 filters on ARTIST_ID and sorts by album,
        // 101 filters on ALBUM_ID and sorts by track number. The id is bound to the single ?
        // placeholder through args, and a minimum duration adds an AND DURATION clause.
        switch (kind) {
            case 100:
                sord = MediaStore.Audio.Media.ALBUM;
                if (exclday > 0) {
                    sb.append(MediaStore.Audio.Media.ARTIST_ID + "=? AND "
                        + MediaStore.Audio.Media.DURATION + " > " + exclday);
                } else {
                    sb.append(MediaStore.Audio.Media.ARTIST_ID + "=? ");
                }
                break;

            case 101:
                sord = MediaStore.Audio.Media.TRACK;
                if (exclday > 0) {
                    sb.append(MediaStore.Audio.Media.ALBUM_ID + "=? AND "
                        + MediaStore.Audio.Media.DURATION + " > " + exclday);
                } else {
                    sb.append(MediaStore.Audio.Media.ALBUM_ID + "=? ");
                }
                break;
            default:
                break;

        }
        // Both handled kinds leave a clause in sb, so the exclusions are joined with AND.
        boolean hasClause = true;
        appendExcludeFilter(ctx, sb, hasClause);
        crs =
            query(ctx, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songProjection, sb.toString(), args,
                sord);
        if (crs != null) {
            return crs;
        }

        return null;
    }

    /**
     * 通过ID获取歌曲细节信息
     * p1 歌曲ID
     */
    public static Cursor getSongDetailsCursor(final Context context, Long songid) {

        try {
            // The projection has no _ID column; callers read the path, album id and tag columns by
            // name, as editTag does for DATA.
            String[] SONG_EDIT_DETAIL_PROJECTION = { MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.YEAR, MediaStore.Audio.AudioColumns.TRACK,
                MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.ALBUM_ID,};
            // _ID is the table's key, so the cursor holds at most one row. Failures are printed
            // and turned into a null return.
            final String where = MediaStore.Audio.Media._ID + "=" + songid;
            return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                SONG_EDIT_DETAIL_PROJECTION, where, null, null);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * 通过绝对文件路径获取歌曲信息
     * p1 歌曲路径
     */
    public static Cursor getSongByPathCursor(final Context context, final String path) {

        // A null path returns null without querying. The path is bound as a ? argument, so it
        // needs no escaping and must equal the stored DATA value exactly.
        if (path == null)
            return null;
        try {
            String[] FILE_PATH_SONG_EDIT_PROJECTION = { MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.YEAR,
                MediaStore.Audio.AudioColumns.TRACK, MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.ALBUM_ID, MediaStore.Audio.AudioColumns.COMPOSER,
                MediaStore.Audio.AudioColumns.DURATION};

            String where = MediaStore.Audio.Media.DATA + "=?";
 
            return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                FILE_PATH_SONG_EDIT_PROJECTION, where, new String[] { path }, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 从给定Cursor中获取媒体IDs
     * p0 Cursor
     */
    public static long[] cursorToIds(Cursor cursor) {

        // A null cursor gives the shared zero-length EMPTY_IDS array. The cursor is never closed
        // here; whoever opened it still owns it.
        if (cursor == null) {
            return EMPTY_IDS;
        }
        final int len = cursor.getCount();
        final long[] list = new long[len];
        // Reading starts at row 0, and getCount bounds the loop, so each read happens on a valid
        // row and the last moveToNext only steps past the end.
        cursor.moveToFirst();
        int iditem = -1;
        // Playlist-member cursors carry the track id in AUDIO_ID while their own _ID is the
        // membership row; plain media cursors lack AUDIO_ID, getColumnIndexOrThrow throws, and the
        // _ID column is read instead.
        try {
            iditem = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        } catch (Exception ex) {
            iditem = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
        }
        for (int i = 0; i < len; i++) {
            list[i] = cursor.getLong(iditem);
            cursor.moveToNext();
        }
        return list;
    }

    /**
     * 获取指定专辑/艺术家的歌曲IDs
     * p1 专辑/艺术家ID
     * p2 类别（100 艺术家，101 专辑）
     */
    public static long[] getSongIdsForKeys(final Context context, String[] keys, int keyType) {

        long[] kid = EMPTY_IDS;
        if (keys == null) 
            return kid;
        String parent = null;
        StringBuilder where = new StringBuilder();
        // Keys are bound one per placeholder: three keys give ARTIST_ID IN (?,?,?) for type 100 or
        // ALBUM_ID IN (?,?,?) for type 101.
        switch (keyType) {
            case 100:
                parent =
                    MediaStore.Audio.Media.ARTIST_ID + " IN (" +
                        TextUtils.join(",", Collections.nCopies(keys.length, "?")) + ")";
                where.append(parent);
                break;

            case 101:
                parent =
                    MediaStore.Audio.Media.ALBUM_ID + " IN (" +
                        TextUtils.join(",", Collections.nCopies(keys.length, "?")) + ")";
                where.append(parent);
        }
        String [] mcursor = {
            MediaStore.Audio.Media._ID
        };

        // The IN clause is already in where, so exclusions are added with AND.
        boolean hasClause = true;
        appendExcludeFilter(context, where, hasClause);

        // keys doubles as the selection arguments; the placeholder count is built from keys.length
        // so the two always agree.
        Cursor tclcr =
            query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mcursor,
                where.toString(), keys, null);
        if (tclcr != null) {
            final int colidx = tclcr.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            final int tcrc = tclcr.getCount();
            final long [] ffn = new long[tcrc];
            // An empty result skips the copy and falls through to the shared EMPTY_IDS.
            if (tclcr.moveToFirst()) {
                for (int i = 0; i < tcrc; i++) {
                    ffn[i] = tclcr.getLong(colidx);
                    tclcr.moveToNext();
                }

                return ffn;
            }

            tclcr.close();
        }
        return kid;
    }

    /**
     * 获取专辑所有歌曲IDs
     * p1 专辑ID
     */
    public static long[] getAlbumSongIds(FragmentActivity ctx, String albumid) {

        final String [] colm = {
            MediaStore.Audio.Media._ID
        };
        int exclday = getExcludedDurationMs(ctx);
        StringBuilder where = new StringBuilder();
        // With a 30-second minimum stored, exclday is 30000 and the selection reads ALBUM_ID=? AND
        // DURATION > 30000; the album id is bound to the placeholder below.
        if (exclday > 0) {
            where.append(MediaStore.Audio.Media.ALBUM_ID + "=? AND "
                + MediaStore.Audio.Media.DURATION + " > " + exclday);
        } else {
            where.append(MediaStore.Audio.Media.ALBUM_ID + "=? ");
        }
        boolean hasClause = true;
        appendExcludeFilter(ctx, where, hasClause);
        // Rows are sorted by the TRACK column compared without regard to case.
        final Cursor crs =
            query(ctx, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, colm, where.toString(),
                new String[] { albumid }, MediaStore.Audio.Media.TRACK + " COLLATE NOCASE " );
        if (crs != null) {
            final int crc = crs.getCount();
            final long[] tck = new long[crc];
            if (crs.moveToFirst()) {
                int cidx = -1;
                try {
                    cidx = crs.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                } catch (IllegalArgumentException ex) {
                    cidx = crs.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                }
                for (int i = 0; i < crc; i++) {

                    tck[i] = crs.getLong(cidx);
                    crs.moveToNext();
                }
            }
            // A cursor with zero rows still returns a zero-length array from this branch;
            // EMPTY_IDS is returned only when query gives null.
            return tck;
        }
        return EMPTY_IDS;
    }

    /**
     * 获取艺术家所有歌曲IDs
     * p1 艺术家ID
     */
    public static long[] getArtistSongIds(FragmentActivity ctx, String arstid) {
        
        final String [] mcolm = {
            MediaStore.Audio.Media._ID
        };
        int exclday = getExcludedDurationMs(ctx);
        // Same duration rule as getAlbumSongIds, keyed on ARTIST_ID with the artist id bound to
        // the placeholder, and sorted by track number.
        final String where = (exclday > 0) ? MediaStore.Audio.Media.ARTIST_ID + 
            "=? AND " + MediaStore.Audio.Media.DURATION + " > " + exclday : 
                MediaStore.Audio.Media.ARTIST_ID + "=? ";
        final Cursor crs =
            query(ctx, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mcolm, where,
                new String[] { arstid },  MediaStore.Audio.Media.TRACK);
        if (crs != null) {
            final int crcl = crs.getCount();
            final long[] fll = new long[crcl];
            crs.moveToFirst();
            int cidx = -1;
            try {
                cidx = crs.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            } catch (IllegalArgumentException ex) {
                cidx = crs.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            }
            for (int i = 0; i < crcl; i++) {

                fll[i] = crs.getLong(cidx);
                crs.moveToNext();
            }

            return fll;
        }
        return EMPTY_IDS;
    }

    /**
     * 列表中所有歌曲IDs
     * p0 Cursor
     */
    public static long[] getAllSongIds(Cursor crs) {

        // Copies the _ID column of every row in cursor order without closing the cursor; any
        // failure while reading returns EMPTY_IDS instead of throwing.
        try {
            if (crs == null)
                return EMPTY_IDS;
            final int crlen = crs.getCount();
            final long [] fl = new long[crlen];
            crs.moveToFirst();
            int mdcol = -1;
            try {
                mdcol = crs.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            } catch (IllegalArgumentException ex) {
                mdcol = crs.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            }
            for (int i = 0; i < crlen; i++) {
                fl[i] = crs.getLong(mdcol);
                crs.moveToNext();
            }

            return fl;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return EMPTY_IDS;
    }

    /**
     * 获取选中位置的歌曲IDs
     * p0 Cursor
     */
    public static long[] getSongIdsAtPositions(Cursor crs, ArrayList pos) {

        try {
            // pos holds Integer row indexes into the cursor, and the result follows pos order:
            // positions [4, 0] give the id of row 4 and then the id of row 0.
            if (crs == null || pos == null)
            	return EMPTY_IDS;
            final int crlen = pos.size();
            final long [] fl = new long[crlen];
            crs.moveToFirst();
            int mdcol = -1;
            try {
                mdcol = crs.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            } catch (IllegalArgumentException ex) {
                mdcol = crs.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            }
            int idx = 0;
            for (int i = 0; i < crlen; i++) {
                // A position outside the cursor leaves it off any row, so getLong throws and the
                // outer catch turns the whole call into EMPTY_IDS.
                idx = ((Integer) pos.get(i));
                crs.moveToPosition(idx);
                fl[i] = crs.getLong(mdcol);
            }
            return fl;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return EMPTY_IDS;
    }

    /**
     * 获取歌曲排列位置
     * p0 Context
     * p1 标识
     */
    public static String getSortOrder(Context ctx, int tid) {

        try {
            String item;
            // Sort settings use their own private preferences file named by AppUtils.SORT_DB_NAME,
            // apart from the default preferences.
            SharedPreferences prefs = ctx.getSharedPreferences(AppUtils.SORT_DB_NAME, Context.MODE_PRIVATE);
            boolean asce = getSortAscending(ctx, tid);
            switch (tid) {
                case 99:
                    // tid 99 is songs, 100 artists and 101 albums. The stored text is an ORDER BY
                    // clause, and a descending choice adds DESC after it: TITLE COLLATE NOCASE
                    // becomes TITLE COLLATE NOCASE DESC. Unknown ids return null, which query
                    // passes on as no sort order.
                    item = asce ? "" : " DESC ";
                    return prefs.getString("key_songsort", MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ") + item;
    
                case 100:
                    item = asce ? "" : " DESC ";
                    return prefs.getString("key_artistsort", MediaStore.Audio.Artists.ARTIST + " COLLATE NOCASE ") + item;
    
                case 101:
                    item = asce ? "" : " DESC ";
                    return prefs.getString("key_albumsort", MediaStore.Audio.Albums.ALBUM + " COLLATE NOCASE ") + item;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * 获取歌曲排列Id
     * p0 Context
     * p1 标识
     */
    public static int getSortItemId(FragmentActivity ctx, int ptype) {

        // Returns the menu item id saved alongside the sort clause; unset keys, unknown types and
        // read failures fall back to R.id.action_defaulto.
        try {
            SharedPreferences prefs = ctx.getSharedPreferences(AppUtils.SORT_DB_NAME, Context.MODE_PRIVATE);
            switch (ptype) {
                case 99:
                    return prefs.getInt("key_songitmid", R.id.action_defaulto);
    
                case 100:
                    return prefs.getInt("key_artstitmid", R.id.action_defaulto);
    
                case 101:
                    return prefs.getInt("key_albmitmid", R.id.action_defaulto);
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return R.id.action_defaulto;
    }

    /**
     * 媒体播放状态
     */
    public static boolean isPlaying() {

        // No bound service, or an exception from it, both count as not playing.
        if (playbackService != null) {
            try {
                return playbackService.isPlaying();
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    /**
     * 是否只显示音乐
     */
    public static Boolean isShowMusicOnly(Context context) {

        // Read from the default preferences, not the sort file; false when unset or when reading
        // fails.
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showmusiconly", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取歌曲长度
     * p0 上下文
     * p1 时长（秒）
     */
    public static String formatDuration(final Context context, final long durationInSecs) {

        // Durations of an hour or more (3600 seconds) switch to the long format resource.
        final String durationformat =
            context.getString(durationInSecs < 3600 ? R.string.durationformatshort
                : R.string.durationformatlong);

        // 重置StringBuilder
        formatBuilder.setLength(0);

        // 将时间（秒）填充至 Object 数组 ...
        formatArgs[0] = Long.valueOf(durationInSecs / 3600);
        // formatArgs holds, in order, hours, total minutes, minutes within the hour, total seconds
        // and seconds within the minute; 3725 seconds gives 1, 62, 2, 3725 and 5. The format
        // string decides which of them appear.
        formatArgs[1] = Long.valueOf(durationInSecs / 60);
        formatArgs[2] = Long.valueOf((durationInSecs / 60) % 60);
        formatArgs[3] = Long.valueOf(durationInSecs);
        formatArgs[4] = Long.valueOf(durationInSecs % 60);

        // formatter writes into formatBuilder, which was emptied above; without that reset each
        // result would carry every earlier one in front of it.
        return formatter.format(durationformat, formatArgs).toString();
    }

    /**
     * 暂停正在播放状态
     */
    public static void pauseIfPlaying() {

        // Does nothing without a service; errors from the service are printed and ignored.
        if (playbackService != null) {
            try {
               if(playbackService.isPlaying()) {
                    playbackService.pause();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 播放列表
     * p0 ctx - 上下文
     * p1 list - 歌曲IDs
     * p2 position - 开始位置
     * p3 shuffle - 是否随机播放
     */
    public static void playAll(Context ctx, long [] list, int position, boolean shuffle) {
        
        // A null list returns silently, before the service check.
        if (list == null) {
            return;
        }
        // Without a service it posts reconnect_ser on the default EventBus and returns; the list
        // is not kept for later.
        if (playbackService == null) {
            EventBus.getDefault().post("reconnect_ser");
            return;
        }
        // Checked after the service test, so the empty-playlist toast shows only while a service
        // is bound.
        if (list.length == 0) {
            Toast.makeText(ctx, ctx.getString(R.string.emptyplaylist), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Shuffle mode 1 is set before the queue is replaced, and the start position is forced
            // to -1 further down.
            if (shuffle) {
                playbackService.setShuffleMode(1);
            }
            long song = playbackService.getAudioId();
            int cursng = playbackService.getCurrentIndex();
            // The same track at the same index in an identical queue only resumes: for list
            // [5,7,9] and position 1, a service at index 1 playing id 7 with queue [5,7,9] just
            // gets play(). The position != -1 test keeps list[position] from being read at -1.
            if (position != -1 && cursng == position && song == list[position]
                && Arrays.equals(list, playbackService.getQueue())) {
                
                playbackService.play();
                return;
            }
            // 位置为负时从0开始
            if (position < 0)
                position = 0;
            // 随机播放时position为-1
            if (shuffle)
                position = -1;
            // Otherwise the queue is replaced and playback starts; any exception from the service
            // is swallowed, so the caller is not told when playback fails.
            playbackService.setQueueTracks(list, position);
            playbackService.play();
        } catch (Exception ex) {
        }
    }

    /**
     * 调用查询情况
     */
    public static Cursor query(Context ctx, Uri uri, String[] projection, String selection, String[] selection_values, 
            String sortOrder) {
        
        // Wrapper used by most lookups here: every exception and error from the resolver is
        // caught, so null stands both for no result and for a failed query. A returned cursor
        // belongs to the caller, who must close it.
        Cursor crs = null;
        try {
            final ContentResolver rm = ctx.getContentResolver();
            if (rm != null) {
                crs = rm.query(uri, projection, selection, selection_values, sortOrder);
            }
        } catch (Exception ex) {
        } catch (final Throwable t) {
            t.printStackTrace();
        }
        return crs;
    }

    /**
     * Scan file
     * parent 为true时扫描同一文件夹中的mp3/wav文件
     */
    public static void scanMediaFiles(final Context ctx, final File file, boolean parent) {
        try {
            // With parent true, every regular file in the same folder whose path ends in mp3 or
            // wav is sent to MediaScannerConnection in one batch; with false, only the given file
            // is announced through the media scanner broadcast.
            if (parent) {
                int idx = 0;
                File rm = null;
                String ext = null;
                String path = null;
                final String mrt = "mp3";
                final String mrt2 = "wav";
                ArrayList paths = new ArrayList();
                // A file with no parent folder makes getParentFile return null, and the resulting
                // exception is printed by the outer catch.
                File[] fls = file.getParentFile().listFiles();
                if (fls != null) {
                    final int fllen = fls.length;
                    for (int i = 0; i < fllen; i++) {
                        rm = fls[i];
                        if (rm != null && rm.isFile()) {
                            path = rm.getAbsolutePath();
                            if (path != null) {
                                // Lower-casing the path lets Song.MP3 match as well as song.mp3.
                                ext = path.toLowerCase();
                                if (ext.endsWith(mrt) || ext.endsWith(mrt2)) {
                                    paths.add(path);
                                    idx++;
                                }
                            }
                        }
                    }
                }
                // idx always equals paths.size(), so the array is sized exactly; nothing is
                // scanned when no file matches or the folder cannot be listed.
                if (idx > 0) {
                    MediaScannerConnection.scanFile(ctx, (String[]) paths.toArray(new String[idx]),
                        null, new MediaScanListener(0));
                    
                }
            } else {
                // The broadcast carries a file URI for this one file.
                Uri scanUri = Uri.fromFile(file);
                ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanUri));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 分享歌曲
     * p0 Context
     * p1 ids
     */
    public static void shareTracks(final Context ctx, final long [] ids) {
        
        // Null or empty ids return without showing anything.
        if (ids == null)
            return;
        if (ids.length < 1)
            return;
        File file = null;
        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String [] songCursor = { MediaStore.Audio.Media.DATA };
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media._ID + " IN (");
        for (int i = 0; i < ids.length; i++) {
            where.append(ids[i]);
            if (i < ids.length - 1) {
                where.append(",");
            }
        }
        where.append(")");

        Cursor ccrs = query(ctx, contentUri, songCursor, where.toString(), null, null);
        if (ccrs != null) {
            ArrayList files = new ArrayList();
            if (ccrs.moveToFirst()) {
                int mcol = 0;
                Uri uri = null;
                int cl = ccrs.getCount();
                for (int i = 0; i < cl; i++) {
                    try {
                        mcol = ccrs.getColumnIndex(MediaStore.Audio.Media.DATA);
                        // Rows whose file is gone from disk are skipped, and a failure on one row
                        // is printed without stopping the others.
                        file = new File(ccrs.getString(mcol));
                        if (file.exists()) {
                            // Files are offered as FileProvider content URIs under this authority,
                            // which has to match a provider the app declares, rather than as raw
                            // file paths.
                            uri = FileProvider.getUriForFile(ctx,
                                "mp3.music.download.player.music.search.provider", file);
                            files.add(uri);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    ccrs.moveToNext();
                }

                ccrs.close();
                Intent intent = new Intent();
                intent.setType("audio/*");
                // One file uses ACTION_SEND with a single stream extra; any other count uses
                // ACTION_SEND_MULTIPLE with the whole list.
                if (files.size() == 1) {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) files.get(0));
                } else {
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                }
                ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.send)));
            }
        }
    }

    /**
     * 保存专辑排列
     * p0 上下文
     */
    public static void saveAlbumSort(FragmentActivity ctx, String albmsrt, int tid) {

        try {
            SharedPreferences prefs = ctx.getSharedPreferences(AppUtils.SORT_DB_NAME, Context.MODE_PRIVATE);
            // The menu item id and the ORDER BY clause are stored together so getSortItemId and
            // getSortOrder stay in step; commit writes synchronously before returning.
            final SharedPreferences.Editor es = prefs.edit();
            es.putInt("key_albmitmid", tid);
            es.putString("key_albumsort", albmsrt);
            es.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 保存歌手排列
     * p0 Context
     * p1 artist sort
     * p2 tid
     */
    public static void saveArtistSort(FragmentActivity crxt, String atrisort, int atid) {
        
        try {
            SharedPreferences pas = crxt.getSharedPreferences(AppUtils.SORT_DB_NAME, Context.MODE_PRIVATE);
            // Same pairing as saveAlbumSort, under the artist keys read by getSortItemId and
            // getSortOrder for type 100.
            final SharedPreferences.Editor es = pas.edit();
            es.putInt("key_artstitmid", atid);
            es.putString("key_artistsort", atrisort);
            es.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * p0 Context
     * p1 铃声文件
     */
    public static void showSetRingtoneDialog(Context ctx, File path) {

        try {
            if (!path.exists()) {
                Toast.makeText(ctx, ctx.getResources().getString(R.string.filenotfound), Toast.LENGTH_SHORT).show();
                return;
            }

            // The dialog is shown whatever this returns; ensureWriteSettings only opens the
            // permission screen when writing system settings is not yet allowed.
            ensureWriteSettings(ctx);

            AlertDialog.Builder setrintoneDilaog = new AlertDialog.Builder(ctx);
            setrintoneDilaog.setTitle(ctx.getResources().getString(R.string.setasringtone));
            setrintoneDilaog.setMessage(path.getName());
            setrintoneDilaog.setNegativeButton(android.R.string.cancel, new DialogClickListener(1));
            // OK hands the context, the file and action 0 to MultiActionClickListener; cancel uses
            // DialogClickListener with 1.
            setrintoneDilaog.setPositiveButton(ctx.getResources().getString(android.R.string.ok),
                new MultiActionClickListener(ctx, path, 0));

            AlertDialog alert = setrintoneDilaog.create(); // 创建对话框
            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 切换升序/降序
     * p1 标识
     */
    public static void toggleSortOrder(FragmentActivity context, int searchitemId) {

        try {
            SharedPreferences prefs = context.getSharedPreferences(AppUtils.SORT_DB_NAME, Context.MODE_PRIVATE);
            switch (searchitemId) {

                case 99:
                    // Each case flips the stored ascending flag for songs (99), artists (100) or
                    // albums (101); the current value comes from getSortAscending, so an unset key
                    // counts as true and the first toggle stores false.
                    prefs.edit().putBoolean("key_songasc", !getSortAscending(context, searchitemId)).commit();
                    break;

                case 100:
                    prefs.edit().putBoolean("key_artistasc", !getSortAscending(context, searchitemId)).commit();
                    break;

                case 101:
                    prefs.edit().putBoolean("key_albumasc", !getSortAscending(context, searchitemId)).commit();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 设定手机铃声
     * p1 歌曲ID
     */
    public static void setRingtone(Context ctx, Long sgid) {

        // The path is looked up once to check that the id has a row with a path, and again to
        // build the File for the dialog.
        if(getPathById(ctx, sgid) == null) {
            Toast.makeText(ctx, ctx.getResources().getString(R.string.filenotfound), Toast.LENGTH_SHORT).show();
            return;
        }
        showSetRingtoneDialog(ctx, new File(getPathById(ctx, sgid)));
    }

    /**
     * 通过Handler执行任务
     */
    public static void runWithCallback(int actionId, Context context, CompletionCallback callback, long[] ids) {

        // A null ids array returns without calling the callback.
        if (ids == null)
            return;
        // An empty array still calls onComplete before the empty-playlist toast, so a waiting
        // caller is released.
        if (ids.length < 1) {
            if (callback != null)
                callback.onComplete();
            Toast.makeText(context, context.getString(R.string.emptyplaylist), Toast.LENGTH_SHORT).show();
            return;
        }
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread; the MediaActionTask runs later on that same thread.
        Handler handler = new Handler();
        handler.post(new MediaActionTask(actionId, context, callback, ids));
    }

    /**
     * 保存歌曲排列
     * p0 上下文
     * p1 歌曲 sort
     * p2 tid
     */
    public static void saveSongSort(FragmentActivity ctx, String sogSort, int tid) {

        try {

            SharedPreferences prefs = ctx.getSharedPreferences(AppUtils.SORT_DB_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor grdt = prefs.edit();
            grdt.putInt("key_songitmid", tid);
            grdt.putString("key_songsort", sogSort);
            grdt.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 添加至播放队列
     */
    public static void addToPlaylist(final Context ctx, long[] ids, int rs) {

        long [] li = ids;
        if(playbackService == null)
            return;
        try {
            // The service places the tracks according to rs; the toast then reports ids.length as
            // the number of songs added.
            playbackService.enqueueTracks(ids, rs);
            final String msg = String.format(ctx.getResources().getString(R.string.songs_add_playlist), li.length);
            Toast.makeText(ctx,msg, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
        }
    }

    /**
     * p0 Context
     * p1 Song ID
     * p2 Action Type
     */
    public static void searchSong(Context ctx, Long objId, int tid) {

        try {
            String [] cursors = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.COMPOSER,
                MediaStore.Audio.AudioColumns.YEAR,
            };
            // The song id is matched exactly, so at most one row is read.
            String where = MediaStore.Audio.Media._ID + "=" + objId;
            Cursor cr = query(ctx, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursors, where, null, null);
            if (cr != null) {
                if (cr.moveToFirst()) {
                    String title = null;
                    String artist = null;
                    String album = null;
                    Intent search = new Intent();
                    search.setAction(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
                    search.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    title = cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    artist = cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    album = cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String query = title;
                    // MediaStore reports missing tags as <unknown>; those are left out of both the
                    // query text and the intent extras.
                    if (!"<unknown>".equals(artist)) {
                        query += " " + artist;
                        search.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, artist);
                    }
                    if (!"<unknown>".equals(album)) {
                        query += " " + album;
                        search.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, album);
                    }
                    search.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "audio/*");
                    String chto = ctx.getString(R.string.search);
                    String aplm = chto + " " + title;
                    // tid 104 opens a web search for the query text followed by lyrics in a
                    // browser; any other tid offers the media search intent through a chooser
                    // titled with the search label and the song title.
                    if (tid == 104) {
                        try {
                            Uri uri = Uri.parse("http://www.google.com/search?q=" + query + " lyrics");
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        search.putExtra("query", query);
                        ctx.startActivity(Intent.createChooser(search, aplm));
                    }
                }
                cr.close();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 绑定播放服务
     * p0 Activity
     * p1 ServiceConnection
     */
    public static ActionDispatcher bindPlaybackService(AdActivity ctx, ServiceConnection callback) {

        AdActivity cntx = ctx;
        try {
            // Inside an activity group the parent activity is used, so the binding is made from
            // the outer activity.
            Activity grup = ctx.getParent();
            Activity pAty = null;
            ContextWrapper wctx = null;
            // 有父Activity时使用父Activity
            if (grup != null) {
            
                pAty = grup;
            } else {

            	pAty = cntx;
            }

            wctx = new ContextWrapper(pAty);
            // Starting the service first keeps it alive on its own; bindService with flags 0 does
            // not create the service.
            wctx.startService(new Intent(wctx, MediaPlaybackService.class));
            MusicServiceConnection sc = new MusicServiceConnection(callback);
            // The caller's ServiceConnection is wrapped in a MusicServiceConnection, and that
            // wrapper is what gets stored and later unbound.
            boolean binded =
                wctx.bindService((new Intent()).setClass(wctx, MediaPlaybackService.class), sc, 0);
            if (binded) {
                // The connection is stored under the wrapper key so unbindPlaybackService can find
                // it from the dispatcher's target.
                serviceBindings.put(wctx, sc);
                // The returned ActionDispatcher carries the wrapper as its target and must be kept
                // and passed to unbindPlaybackService. A failed bind or an exception returns null;
                // the service stays started either way.
                return new ActionDispatcher(6, wctx);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
    
    /**
     * 解除绑定播放服务
     * p0 绑定返回值
     */
    public static void unbindPlaybackService(ActionDispatcher tpes) {

        // Null is ignored.
        if (tpes == null) {
            return;
        }
        final HashMap cp = serviceBindings;
        ContextWrapper ctWrap = (ContextWrapper) tpes.target;
        // Each bind makes a new ContextWrapper, which keeps Object identity for equality, so only
        // the dispatcher from that bind finds its entry; unknown or already removed dispatchers
        // return early, and a second unbind does nothing.
        final MusicServiceConnection scn =  (MusicServiceConnection) cp.remove(ctWrap);
        if(scn == null) {
            return;
        }
        ctWrap.unbindService(scn);
        // playbackService is cleared only when the last binding goes, so activities still bound
        // keep the shared reference.
        if(cp.isEmpty()) {
            playbackService = null;
        }
    }

    /**
     * 判断权限
     * p0 Context
     */
    public static boolean ensureWriteSettings(Context ctx) {

        // Already allowed to write system settings: nothing else happens.
        if (Settings.System.canWrite(ctx)) {
            return true;
        }
        // Otherwise it starts Activity_permission with a what_permission code and returns false at
        // once, before the user has answered.
        Intent intent = new Intent(new Intent(ctx, Activity_permission.class));
        Bundle bundle = new Bundle();
        bundle.putInt("what_permission", 2423);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
        return false;
    }

    /**
     * 更新miniPlayer
     */
    public static void updateMiniPlayer(Context ctx, View rt, View fcd, SlidingUpPanelLayout sp) {

        // Returns at once when rt is null. The view passed as rt must contain title, artist,
        // menu_playpause and cover children.
        if (rt == null) {
            return;
        }

        PlaybackService service;
        // While the service reports isFavorite but is not yet prepared, fcd is shown, the panel
        // height is set to 0 and the method stops; once prepared, fcd is hidden and the normal
        // update below runs.
        try {

            //遮盖控件
            if (playbackService != null && playbackService.isFavorite()) {
                if( playbackService.isPrepared()) {
                    
                    if (fcd != null) {
                        fcd.setVisibility(View.GONE);
                    }
                } else {
                    
                    if (fcd != null) {
                        fcd.setVisibility(View.VISIBLE);
                    }
                    int miniSize = 0;
                    // 设置panel高度
                    sp.setPanelHeight(miniSize);
                    return;
                }
               
            }
            service = playbackService;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        try {

            aby.slidinguu.panel.PanelState rac = aby.slidinguu.panel.PanelState.COLLAPSED;
            // An audio id of -1 means nothing is loaded, and the panel is hidden in the else
            // branch.
            if (service != null && service.getAudioId() != -1) {
                // A loaded track gives the panel its normal height from the umanoPanelHeight
                // dimension.
                int miniSize = ctx.getResources().getDimensionPixelSize(R.dimen.umanoPanelHeight);
                sp.setPanelHeight(miniSize);
                TextView ttitle = (TextView) rt.findViewById(R.id.title);
                TextView tvartist = (TextView) rt.findViewById(R.id.artist);
                ImageView plybut = (ImageView) rt.findViewById(R.id.menu_playpause);
                plybut.setOnClickListener(new PlaybackClickListener(0));
                // The play/pause icon follows isPlaying at the time of this call; the click
                // listener is set again on each update.
                plybut.setImageResource(isPlaying() ? R.drawable.widget_music_pause : R.drawable.widget_music_play);
                ImageView ablum = (ImageView) rt.findViewById(R.id.cover);

                String tle = playbackService.getTrackName();
                ttitle.setText(tle);
                String arst = playbackService.getArtistName();
                // An <unknown> artist is shown as blank text.
                tvartist.setText("<unknown>".equals(arst) ? "" : arst);
                
                //=================加载图片代码===========================
                if (sp.state == rac) {

                    // Artwork is loaded only while the panel is collapsed; in any other state the
                    // cover image is cleared below.
                    ImageLoader ld = ImageLoader.getInstance();
                    SharedPreferences prefs = MediaStoreUtils.prefs;
                    long savedUriAlbumId = -1;
                    if (playbackService != null) {
                        try {
                            savedUriAlbumId = playbackService.getAlbumId();
                        } catch (Exception ex) {
                            savedUriAlbumId = -1;
                        }
                    }
                    long albumId = -1;
                    if (playbackService != null) {
                        try {
                            albumId = playbackService.getAlbumId();
                        } catch (Exception ex) {
                        }
                    }
                    String uri = "content://media/external/audio/albumart/" + albumId;
                    DisplayImageOptions thumbOptions = AppUtils.THUMB_OPTIONS;
                    // 优先使用已保存的封面URI
                    if (prefs != null) {
                        // A cover URI saved under URI/ plus the album id wins over the media store
                        // art and is shown without thumbOptions. MediaStoreUtils.prefs is set by
                        // getExcludedDurationMs in this class, so while it is still null this
                        // lookup is skipped.
                        String savedUri = prefs.getString("URI/" + savedUriAlbumId, null);
                        if (savedUri != null) {
                            ld.displayImage(savedUri, new ImageViewAware(ablum), null, null);
                            return;
                        }
                    }
                    // 加载图片
                    ld.displayImage(uri, new ImageViewAware(ablum), thumbOptions, null);
                } else {

                    ablum.setImageDrawable(null);
                }

            } else {

                // No loaded track: the panel is hidden with height 0, and an expanded panel is
                // collapsed.
                int miniSize = 0;
                // 设置panel高度
                sp.setPanelHeight(miniSize);
                if (sp.state == aby.slidinguu.panel.PanelState.EXPANDED)
                    sp.setPanelState(rac);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * p0 上下文
     * p1 ID
     */
    public static void openAudioEditor(final Context ctx, long jid) {

        try {
            // getSongInfo returns artist, title and path in that order; a null path or a missing
            // file ends with a toast.
            String[] info = getSongInfo(ctx, jid);
            if (info[2] == null || !(new File(info[2]).exists())) {
                Toast.makeText(ctx, ctx.getResources().getString(R.string.filenotfound), Toast.LENGTH_LONG)
                    .show();
                return;
            }

            // Formats rejected by AppUtils.isSupportedAudio also end with a toast instead of
            // opening the editor.
            if (!AppUtils.isSupportedAudio(info[2])) {
                Toast.makeText(ctx, ctx.getResources().getString(R.string.filenotsupport),
                    Toast.LENGTH_LONG).show();
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("url", info[2]);
            bundle.putString("title", info[1]);
            bundle.putString("artist", info[0]);

            // Playback is paused before the editor opens.
            if(isPlaying()) {
                pauseIfPlaying();
            }
            ctx.startActivity(new Intent(ctx, AudioEditor.class).putExtras(bundle));
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 开始访问
     * p0 上下文
     * p1 ID
     */
    public static void startAudioAccess(Activity ctx, long[] ids) {
        // Defaults to operation 502.
        startAudioAccess(ctx, ids, 502);
    }

    /**
     * operation: 502 deletes the tracks, 501 renames the first one
     */
    public static void startAudioAccess(Activity ctx, long[] ids, int operation) {
        
        try {
            // The ids go under AppUtils.ITEMS_KEY and the operation under oprtn for
            // fayalaccessaudio to read.
            Bundle bundle = new Bundle();
            bundle.putLongArray(AppUtils.ITEMS_KEY, ids);
            bundle.putInt("oprtn", operation);
            Intent intent = new Intent();
            intent.setClass(ctx, fayalaccessaudio.class);
            intent.putExtras(bundle);
            ctx.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * p0 上下文
     * p1 ID
     * p2 路径
     */
    public static void editTag(final Context ctx, long id, String path) {

        // Needs a path or a positive id; with neither it returns silently.
        if (path == null && id < 1)
            return;
        try {
            Bundle bundle = new Bundle();
            // Only a path: the id is found by an exact DATA match. A file that is not in the
            // library is sent for scanning, and the editor still opens with the id left below 1.
            if (id < 1 && path != null) {
                Cursor cr = getSongByPathCursor(ctx, path);
                if (cr != null) {
                    if (cr.moveToFirst()) {
                        id = cr.getLong(cr.getColumnIndex(MediaStore.Audio.Media._ID));
                    }
                    cr.close();
                }
                // 不在媒体库中时扫描该文件
                if (id < 1) {
                    scanMediaFiles(ctx, new File(path), false);
                }
            } else if (path == null && id > 0) {
                // Only an id: the path is read from the DATA column. When both are given they are
                // used as passed, with no lookup.
                Cursor cr = getSongDetailsCursor(ctx, id);
                if (cr != null) {
                    if (cr.moveToFirst()) {
                        path = cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.DATA));
                    }
                    cr.close();
                }
            }
            if (path != null) {

                int navcl = AppUtils.SHADOW_COLOR;
                // The check runs on the lower-cased path, so .MP3 or .Flac pass; any other ending,
                // or no path at all, falls through to the not-supported toast.
                String[] mp3 = { ".mp3", ".ogg", ".wav", ".m4a", ".flac" };
                try {
                    String path2 = path.toLowerCase(Locale.getDefault());
                    for (int i = 0; i < mp3.length; i++) {
                        if (path2.endsWith(mp3[i])) {
                            bundle.putLong("song_id", id);
                            bundle.putString("song_PATH", path);
                            Intent intent = new Intent();
                            intent.setClass(ctx, Activity_EditTag.class);
                            intent.putExtras(bundle);
                            ctx.startActivity(intent);
                            return;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            Toast.makeText(ctx, ctx.getResources().getString(R.string.filenotsupport), Toast.LENGTH_LONG)
                .show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取Cursor选中值
     * p0 Cursor
     * p1 positions
     * p2 类别
     */
    public static String[] getColumnValues(Cursor c, ArrayList pos, int category) {
        
        try {
            // pos holds Integer row positions, and the result keeps pos order as strings.
            if (c == null || pos == null)
                return null;
            final int mlen = pos.size();
            final String[] flc = new String[mlen];
            // An empty cursor skips the loop and returns an array of pos.size() nulls.
            if (c.moveToFirst()) {
                int mmc = 0;
                // Categories 100 and 101 both read _ID; any other value leaves the column index at
                // 0.
                switch (category) {

                    case 101:
                        mmc = c.getColumnIndex(MediaStore.Audio.Media._ID);
                        break;
                    case 100:
                        mmc = c.getColumnIndex(MediaStore.Audio.Media._ID);
                        break;
                    default:
                        break;
                }

                int mll = 0;
                for (int i = 0; i < mlen; i++) {
                    mll = ((Integer) pos.get(i));
                    c.moveToPosition(mll);
                    flc[i] = c.getString(mmc);
                }
            }
            pos.size();

            return flc;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * 获取歌曲Cursor
     * p0 上下文
     */
    public static Cursor getAllSongsCursor(Context ctx) {

        Cursor cur = null;
        // hasClause records whether a duration or music-only clause was written, so
        // appendExcludeFilter knows whether to prefix AND. With neither setting and no exclusions
        // the selection stays empty.
        boolean hasClause = false;
        StringBuilder where = new StringBuilder();
        int exclday = getExcludedDurationMs(ctx);
        if (exclday > 0) {
            if (isShowMusicOnly(ctx)) {
                where.append(MediaStore.Audio.Media.IS_MUSIC + " != 0" + " AND "
                    + MediaStore.Audio.Media.DURATION + " > " + exclday);
            } else {

                where.append(MediaStore.Audio.Media.DURATION + " > " + exclday);
            }
            hasClause = true;
        } else {
            if (isShowMusicOnly(ctx)) {
                where.append(MediaStore.Audio.Media.IS_MUSIC + " != 0");
                hasClause = true;
            }
        }

        // The order comes from the song sort settings (99).
        String sort = getSortOrder(ctx, 99);
        appendExcludeFilter(ctx, where, hasClause);
        cur = query(ctx, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songProjection,
            where.toString(), null, sort);

        return cur;
    }

    /**
     * 获取指定文件夹中音乐IDs
     * p0 Context
     * p1 列表
     */
    public static long[] getSongIdsByPaths(FragmentActivity ctx, String[] crr) {

        Cursor crs = null;
        StringBuilder where = new StringBuilder();

        if (crr == null)
            return EMPTY_IDS;
        if (crr.length < 1)
            return EMPTY_IDS;

        where.append("(");
        // Each folder adds one LIKE term, joined with OR and wrapped in parentheses so the
        // AND-joined exclusions and duration filter apply to the whole group.
        for (int i = 0; i < crr.length; i++) {

            where.append(MediaStore.Audio.Media.DATA + " LIKE ");
            // appendEscapedSQLString wraps the folder in single quotes and doubles any quote
            // inside it; dropping the closing quote and appending /%' turns /storage/Music into
            // DATA LIKE '/storage/Music/%', which also matches files in subfolders.
            DatabaseUtils.appendEscapedSQLString(where, crr[i]);
            where.deleteCharAt(where.length() - 1);
            where.append("/" + "%" + (char) 39);

            if (crr.length > 1 && i < crr.length - 1) {
                where.append(" OR ");
            }
        }
        where.append(")");
        boolean hasClause = true;
        appendExcludeFilter(ctx, where, hasClause);

        int exclday = getExcludedDurationMs(ctx);
        if (exclday > 0) {
            where.append("  AND " + MediaStore.Audio.Media.DURATION + " > " + exclday);
        }

        Uri metmUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String colmck[] = { MediaStore.Audio.Media._ID };
        String sels = where.toString();
        final String sord = MediaStore.Audio.Media.DATA;
        // Rows are sorted by file path. The resolver is called directly here, so a provider
        // exception reaches the caller instead of becoming null.
        crs = ctx.getContentResolver().query(metmUri, colmck, sels, null, sord);
        if (crs != null) {

            final int crln = crs.getCount();
            final long [] frl = new long[crln];
            crs.moveToFirst();
            int colidx = -1;
            try {
                colidx = crs.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            } catch (IllegalArgumentException ex) {
                colidx = crs.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            }
            for (int i = 0; i < crln; i++) {

                frl[i] = crs.getLong(colidx);
                crs.moveToNext();
            }
            crs.close();

            return frl;
        }
        return EMPTY_IDS;
    }

    /**
     * 获取文件所在文件夹中音乐IDs及该文件位置
     * dir 指定文件
     */
    public static MenuDispatcher getSongsInFolder(FragmentActivity ctx, File dir) {

        // dir is a file, and its parent folder is what gets searched; a missing file gives
        // MenuDispatcher(null, 0, 4).
        if(!dir.exists())
            return new MenuDispatcher(null, 0, 4);
        // Bound as a ? argument, so no escaping is needed; the parent path plus /% matches files
        // in that folder and in folders below it.
        String [] excs = new String[] {dir.getParent() + "/" + "%"};
        String path = dir.getAbsolutePath();
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media.DATA + " LIKE ? ");
        boolean hasClause = true;
        appendExcludeFilter(ctx, where, hasClause);
        int poscnt = -1;
        dir.getAbsolutePath();
        Cursor cursor =
            ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA },
                where.toString(), excs, MediaStore.Audio.Media.DATA);
        try {
            // No rows gives a null id array with position -1.
            if (cursor == null || cursor.getCount() == 0) {
                return new MenuDispatcher(null, -1, 4);
            }
            int crn = cursor.getCount();
            ArrayList ids = new ArrayList();
            int love = 0;
            for (int ig = 0; ig < crn; ig++) {

                // A fresh cursor sits before the first row, so the first moveToNext reaches row 0.
                cursor.moveToNext();

                // love counts the rows read, so poscnt ends as the index of the given file in the
                // path-sorted list, or stays -1 when the file is not in the library. For files a,
                // b and c opened on b, the result is ids [a, b, c] with position 1.
                if (path.equals((new File(cursor.getString(1))).getAbsolutePath())) {

                    poscnt = love;
                }

                love++;
                ids.add(cursor.getLong(0));
            }
            long [] ARRS = new long[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                ARRS[i] = (Long) ids.get(i);
            }
            return new MenuDispatcher(ARRS, poscnt, 4);
        }
        finally
        {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取曲目信息
     * 
     * @param trkId 曲目Id
     * @return 信息存入数组
     */
    public static String[] getSongInfo(Context ctx, long trkId) {
        
        // Slots are artist, title and path; all three stay null when the id has no row or the
        // query fails.
        String [] info = new String[3];
        String [] testSonCr = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST
        };
        String where = MediaStore.Audio.Media._ID + "=" + trkId;
        Cursor cursor = query(ctx, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, testSonCr, where, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    info[0] = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    info[1] =  cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    info[2] = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                }
            } finally {
                cursor.close();
            }

        }

        if(cursor != null) {
            cursor.close();
        }
      
        return info;
    }

    /**
     * 加载歌曲/专辑图片
     * 
     * @param song_id 歌曲ID
     * @param album_id 专辑ID
     * @param dda 找不到时是否返回默认图片
     */
    public static Bitmap getArtwork(Context ctx, long song_id, long album_id, boolean dda) {

        try {
            // A negative album id means no album: the song's own art is tried first, then the
            // default image when dda is true, otherwise null.
            if (album_id < 0) {
                if (song_id >= 0) {
                    Bitmap bm = loadAlbumArt(ctx, song_id, -1);
                    if (bm != null) {
                        return bm;
                    }
                }
                if (dda) {
                    return getDefaultArtwork(ctx);
                }
                return null;
            }
            final ContentResolver res = ctx.getContentResolver();
            final Uri uri = ContentUris.withAppendedId(albumArtUri, album_id);
            if (uri != null) {
                InputStream ins = null;
                try {
                    ins = res.openInputStream(uri);
                    // Album art is decoded with the shared RGB_565 options.
                    return BitmapFactory.decodeStream(ins, null, decodeOptions);
                } catch (final FileNotFoundException ex) {
                    // When the album table has no art file, loadAlbumArt tries again; no bitmap
                    // gives the default image only when dda is true.
                    Bitmap bm = loadAlbumArt(ctx, song_id, album_id);
                    if (bm == null) {
                        if (dda) {
                            bm = getDefaultArtwork(ctx);
                        }
                        return bm;
                    }
                    // A bitmap without a known config is copied to RGB_565, and a failed copy
                    // falls back to the default when dda is true.
                    if (bm.getConfig() == null) {
                        bm = bm.copy(Bitmap.Config.RGB_565, false);
                        if (bm == null && dda) {
                            return getDefaultArtwork(ctx);
                        }
                    }
                    return bm;
                } finally {
                    // The stream is closed on every path; a failure while closing is ignored.
                    try {
                        if (ins != null) {
                            ins.close();
                        }
                    } catch (final IOException ex) {
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (final Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * 辅助加载图片
     * 
     * @param ctx The {@link Context} to use
     * @return Bitmap A new {@link Bitmap} containing the album art, 
     *         or null if no art is found.
     */
    public static Bitmap loadAlbumArt(final Context ctx, long song_id, long album_id) {

        Bitmap bm = null;

        // At least one id must be 0 or more; both negative throws IllegalArgumentException.
        if (album_id < 0 && song_id < 0) {
            throw new IllegalArgumentException("Must specify an album or a song id");
        }

        try {
            // With no album id, the song's albumart path under the media table is read; otherwise
            // the album art table. Missing art and provider state errors both give null.
            if (album_id < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/" + song_id + "/albumart");
                ParcelFileDescriptor pfd = ctx.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    bm = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                }
            } else {
                Uri uri = ContentUris.withAppendedId(albumArtUri, album_id);
                ParcelFileDescriptor pfd = ctx.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    bm = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                }
            }

        } catch (IllegalStateException ex) {

        } catch (FileNotFoundException ex) {

        }

        return bm;
    }

    /**
     * 获取Artists, Albums, Genres Cursor
     * p0 上下文
     * p1 类别
     */
    public static Cursor getCategoryCursor(Context ctx, int category) {

        Uri uri = null;
        Cursor result = null;
        String []mc4 = null;
        String sortOrd = null;
        String sel = null;
        // 100 is artists, 101 albums and 102 genres; rows whose name is an empty string are
        // filtered out. Artists and albums use the saved sort order, while genres always sort by
        // name without case.
        switch (category) {
            case 100:
                uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
                sortOrd = getSortOrder(ctx, category);
                mc4 = new String[] {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST, 
                    MediaStore.Audio.Artists.NUMBER_OF_TRACKS, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS};
                sel = MediaStore.Audio.Artists.ARTIST + " != ''" + " ";
                break;
            case 101:
                uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
                sortOrd = getSortOrder(ctx, category);
                mc4 = new String[] {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, 
                    MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums.ARTIST};
                sel = MediaStore.Audio.Albums.ALBUM + " != ''" + " ";
                break;
            case 102:
                uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
                sel = MediaStore.Audio.Genres.NAME + " != ''" + " ";
                mc4 = new String[] {MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME};
                sortOrd = MediaStore.Audio.Genres.NAME + " COLLATE NOCASE ";
                break;
            default:
                break;
            }

        try {
            result = query(ctx, uri, mc4, sel, null, sortOrd);
        } catch (Exception ex) {

            if (category == 101) {
                result = query(ctx, uri, mc4, null, null, sortOrd);
            }
        }

        // An unknown category leaves uri null and query returns null. A cursor with zero rows also
        // gives null, so callers only ever receive a non-empty cursor or null.
        if (result == null) {
            return null;
        } else {
            int crln;
            try {
                crln = result.getCount();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            if (crln == 0) {
                return null;
            }
        }

        return result;
    }

    /**
     * 加载默认图片
     * 
     * @return Bitmap The default bitmap to use
     */
    public static Bitmap getDefaultArtwork(Context ctx) {

        // Decoded fresh from the raw drawable on each call, at full ARGB_8888.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeStream(ctx.getResources().openRawResource(R.drawable.music_default_sml), null, opts);
    }

    /**
     * 显示文件信息
     * p0 Id
     * p1 属性
     */
    public static void showFileInfo(Context ctx, Long mid, boolean pby) {

        try {
            String[] ms = null;
            String media_label[] = null;
            Uri metmUri = null;
            // pby true reads the video table, false the audio table; media_label runs parallel to
            // the projection, so the label at index i names column i.
            if(pby) {
                metmUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ms = new String[] { 
                    MediaStore.Video.VideoColumns.TITLE, 
                    MediaStore.Video.VideoColumns.DURATION, 
                    MediaStore.Video.VideoColumns.RESOLUTION,
                    MediaStore.Video.VideoColumns.DATA };
                media_label = 
                    new String[] {ctx.getString(R.string.title), ctx.getString(R.string.duration), 
                            ctx.getString(R.string.resolu), ctx.getString(R.string.location)};
            } else {
                metmUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                ms = new String[] { 
                    MediaStore.Audio.Media.TITLE, 
                    MediaStore.Audio.Media.ARTIST, 
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.AudioColumns.COMPOSER,
                    MediaStore.Audio.AudioColumns.YEAR,
                    MediaStore.Audio.AudioColumns.TRACK,
                    MediaStore.Audio.Media.DATA,
                };

                media_label = 
                    new String[] {ctx.getString(R.string.title), ctx.getString(R.string.artist), 
                            ctx.getString(R.string.album), ctx.getString(R.string.composer),
                            ctx.getString(R.string.year), ctx.getString(R.string.tracks),
                                ctx.getString(R.string.location)};
            }

            // The _ID column has the same name in the video table, so this audio constant works
            // for both.
            String where = MediaStore.Audio.Media._ID + "=" + mid;
            // 查询信息
            Cursor cr = query(ctx, metmUri, ms, where, null, null);
            if (cr != null) {

                if (cr.moveToFirst()) {
                    StringBuilder info = new StringBuilder();
                    int mll = cr.getColumnNames().length;
                    for (int ia = 0; ia < mll; ia++) {
                        if(pby && ia == 1) {
                            // Video duration in column 1 is parsed as an int and formatted with
                            // VideoPlaylistHelper.formatTime; every other value prints as stored,
                            // each entry followed by a blank line.
                            info.append(media_label[ia] + " : " + VideoPlaylistHelper.formatTime(Integer.parseInt(cr.getString(ia))));
                        } else {
                            info.append(media_label[ia] + " : " + cr.getString(ia));
                        }
                        info.append(System.lineSeparator());
                        info.append(System.lineSeparator());
                    }
                    final AlertDialog.Builder aDialog = new AlertDialog.Builder(ctx, R.style.MyAlertDialogStyle);
                    // Column 0 is the title in both projections, so it becomes the dialog title.
                    aDialog.setTitle(cr.getString(0));
                    aDialog.setMessage(info);
                    aDialog.setNegativeButton(android.R.string.cancel, new DialogClickListener(0));
                    AlertDialog alert = aDialog.create();
                    alert.show();
                }
                cr.close();cr = null;
            }
        
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }

    /**
     * Recursively adds each shorter prefix of dir ending before a slash to parentDirs, nearest
     * first: /storage/Music/Rock adds /storage/Music, then /storage, then the empty text before
     * the leading slash, where recursion stops. getMediaFolders clears the list around each call.
     */
    public static void addParentDirs(String dir) {

        if (dir != null) {
            int mlen = dir.lastIndexOf("/");
            if (mlen != -1) {
                String prnt = dir.substring(0, mlen);
                parentDirs.add(prnt);
                addParentDirs(prnt);
            }
        }
    }

    /**
     * 获取路径列表
     * p0 上下文
     */
    public static ArrayList getMediaFolders(final ContextWrapper ctx) {

        String[] columns = { MediaStore.Audio.Media.DATA };
        final Cursor cursor = query(ctx, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        // Returns null when the query fails or the library has no rows.
        if (cursor != null && cursor.moveToFirst()) {

            ArrayList dirs = new ArrayList();
            int crln = cursor.getCount();
            File ftmp = null;
            for (int i = 0; i < crln; i++) {
                try {
                    ftmp = new File(cursor.getString(0));
                    String fpath = ftmp.getParent();
                    // Collects each distinct folder that holds a media file together with all its
                    // ancestors, in first-seen order; only the first file from a folder triggers
                    // the ancestor walk, and the shared parentDirs list is cleared before and
                    // after as scratch space.
                    if (fpath != null && !dirs.contains(fpath)) {
                        dirs.add(fpath);
                        parentDirs.clear();
                        addParentDirs(fpath);
                        // 同时加入所有上级文件夹
                        for (Object pdir : parentDirs) {
                            if (!dirs.contains(pdir)) {
                                dirs.add(pdir);
                            }
                        }
                        parentDirs.clear();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                cursor.moveToNext();
            }
          
            return dirs;
        }
        return null;
    }

    /** 获取绝对路径 */
    public static String resolveMediaPath(Context ctx, String parh) {

        // An empty string is returned for a null argument, no matching row or a failed query.
        String path = "";
        Cursor cursor = null;
        String [] colm = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA };
        if (parh == null) {
            return path;
        }
        ContentResolver cr = ctx.getContentResolver();
        Uri contentUri = null;
        StringBuilder where = new StringBuilder();
        String[] selection_values = null;

        // A media content URI is queried as it is. A file path is looked up by exact DATA match in
        // the audio table that getContentUriForPath picks for that path.
        if (parh.startsWith("content://media/")) {
            contentUri = Uri.parse(parh);
        } else {
            // 查询Uri
            contentUri = MediaStore.Audio.Media.getContentUriForPath(parh);
            // 添加参数
            where.append(MediaStore.Audio.Media.DATA + "=?");
            selection_values = new String[] { parh };
        }

        try {
            cursor =
                cr.query(contentUri, colm, 
                    where.length() > 0 ? where.toString() : null, 
                    selection_values, null);

            if (cursor != null) {

                // Only the first row is read; its DATA column is the absolute path returned.
                if (cursor.getCount() == 0) {
                    cursor.close();
                } else {
                    cursor.moveToNext();
                    path = cursor.getString(1);
                }
            }
        } catch (Exception ex) {
        }
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        return path;
    }

    /**
     * 获取排除设定时间
     * p0 上下文
     */
    public static int getExcludedDurationMs(Context ctx) {

        try {
            // Fills the static prefs with the default preferences on first use; updateMiniPlayer
            // later reads the same field.
            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            }
            // The preference key comes from the key_excld_sec string resource.
            final int excl =
                prefs.getInt(ctx.getResources().getString(R.string.key_excld_sec), 0);

            // The setting is in seconds: a stored 30 returns 30000, comparable with DURATION in
            // milliseconds. 0 or a failure means no filter.
            return excl * 1000;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取排除路径列表
     * p0 上下文
     */
    public static ArrayList getExcludedDirs(Context ctx) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        ArrayList dirs = null;
        try{
            // Returns null when nothing is stored.
            String ds = prefs.getString("key_exclud_dir", null);
            if(ds == null) {
                return null;
            }
            // Folders are stored as one string joined by excludeDelimiter. StringTokenizer treats
            // each character of the delimiter as a separator and drops empty tokens, so the result
            // is an empty list when the string holds no folders.
            final StringTokenizer st = new StringTokenizer(ds, excludeDelimiter);
            dirs = new ArrayList();
            final int len = st.countTokens();
            for (int i = 0; i < len; i++) {
                if (st.hasMoreTokens()) {
                    dirs.add(st.nextToken());
                }
            }
        } catch(Exception ex) {
        }
        return dirs;
        
    }

    /**
     * 排除选项添加过滤器
     * p0 上下文
     * p1 标识值
     */
    public static void appendExcludeFilter(Context ctx, StringBuilder where, boolean hasClause) {

        ArrayList list = getExcludedDirs(ctx);
        String[] arr = null;
        if (list != null && !list.isEmpty()) {
            try {
                arr = (String[]) list.toArray(new String[list.size()]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        int excludedCount;
        if (arr != null) {
            excludedCount = arr.length;
        } else {
        	excludedCount = 0;
        }
        // With folders /a and /b and hasClause true, this adds AND DATA NOT LIKE '/a/%' AND DATA
        // NOT LIKE '/b/%'. Each folder is escaped and given /% as in getSongIdsByPaths.
        if (arr != null && excludedCount > 0) {
            // When hasClause is true, where already holds a clause, so the exclusions are joined to
            // it with AND. When false, they start the selection.
            boolean isFirstArg = hasClause;
            if (isFirstArg) {
                where.append(" AND ");
                isFirstArg = false;
            }
            // An absent or empty exclusion list writes nothing, so where is left exactly as
            // passed.
            for (int i = 0; i < excludedCount; i++) {
                where.append(MediaStore.Audio.Media.DATA + " NOT LIKE ");
                DatabaseUtils.appendEscapedSQLString(where, arr[i]);
                where.deleteCharAt(where.length() - 1);
                where.append("/" + "%" + (char) 39);

                if (excludedCount > 1 && i < excludedCount - 1) {
                    where.append(" AND ");
                }

            }
        }
    }

    /**
     * 获取SortAscending
     * p1 标识
     */
    public static boolean getSortAscending(Context ctx, int searchitemId) {

        try {
            // Ascending is the default for every type, for unknown ids and when reading fails.
            SharedPreferences prefs = ctx.getSharedPreferences(AppUtils.SORT_DB_NAME, Context.MODE_PRIVATE);
            switch (searchitemId) {
                case 99:
                    return prefs.getBoolean("key_songasc", true);
    
                case 100:
                    return prefs.getBoolean("key_artistasc", true);
    
                case 101:
                    return prefs.getBoolean("key_albumasc", true);
                    default:
                        break;
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return true;
    }

    /**
     * 歌曲IDs
     */
    public static long [] getIdsForFilePaths(final Context ctx, String[] paths) {

        Cursor crs = null;
        StringBuilder where = null;
        if (paths == null)
            return EMPTY_IDS;
        if (paths.length < 1)
            return EMPTY_IDS;
        try {
            where = new StringBuilder();
            where.append(MediaStore.Audio.Media.DATA + " IN ("
                + TextUtils.join(",", Collections.nCopies(paths.length, "?")) + ")");
            Uri metmUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String colmck[] = { MediaStore.Audio.Media._ID };
            boolean hasClause = true;
            appendExcludeFilter(ctx, where, hasClause);
            String sels = where.toString();
            // Paths are bound one per ? in the IN list and must equal DATA exactly; the ids follow
            // provider order, not the order of paths.
            crs = ctx.getContentResolver().query(metmUri, colmck, sels, paths, null);
            // A null cursor returns null, while null or empty input and exceptions return
            // EMPTY_IDS, so callers must handle both.
            if (crs == null) {
                return null;
            }
            final int crln = crs.getCount();
            final long [] frl = new long[crln];
            crs.moveToFirst();

            int colidx = crs.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);

            for (int i = 0; i < crln; i++) {
               
                frl[i] = crs.getLong(colidx);
                crs.moveToNext();
            }
            crs.close();

            return frl;
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return EMPTY_IDS;
    }

    /**
     * 获取文件路径
     */
    public static String getPathById(Context ctx, long sid) {
        Cursor cursor = null;
        String path = null;
        String[] mcursor = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE
        };
        // Matches the id exactly; the DATA column of the single row is the path returned.
        String where = MediaStore.Audio.Media._ID + "=" + sid;
        cursor = query(ctx, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mcursor, where, null, null);
        // Returns null when the id has no row or the query fails.
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                }
            } finally {
                cursor.close();
            }
        }

        if(cursor != null) {
            cursor.close();
        }
      
        return path;
    }

}
