/*
 * Stand-in for Android's media provider (authority "media", android.provider.MediaStore) and its
 * media scanner, which the Android host supplies and Robolectric does not. It indexes the audio,
 * video and image files under one folder into SQLite tables and views with the MediaStore columns
 * the app reads; tags and durations come from the files (jaudiotagger; an MP4 video's mvhd box).
 * Queries hand the app's own projection, selection, arguments and sort order to SQLite; a delete
 * request (MediaStore.createDeleteRequest) waits for the user's answer; a file renamed or deleted
 * through the file API shows under its new path, or leaves, at the next query. Registered by
 * standin.media.MediaStandIns (stubs/test); nothing in src/main refers to it.
 */
package standin.media;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps its whole index in an in-memory SQLite database built in onCreate and filled by scan, so
 * every row and _id lasts only as long as this provider instance, unlike the platform's media
 * provider, which keeps its database from one process to the next.
 */
public class MediaStoreStandIn extends ContentProvider {
    public static final int TYPE_IMAGE = 1, TYPE_AUDIO = 2, TYPE_VIDEO = 3;

    /** Told about every indexed file (the media player stand-in learns its duration). */
    public interface IndexListener {
        void onIndexed(String path, Uri uri, int mediaType, long durationMs, boolean playable);
    }

    /** The folder to index, taken from the system property "standin.media.dir" when not set. */
    public static File root;
    public static IndexListener listener;
    public static MediaStoreStandIn instance;

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " _size INTEGER, mime_type TEXT, media_type INTEGER, title TEXT, title_key TEXT, artist TEXT,"
                + " artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER, album_key TEXT, album_artist TEXT,"
                + " composer TEXT, genre TEXT, duration INTEGER, track INTEGER, year INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, datetaken INTEGER, is_music INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0,"
                + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0,"
                + " bucket_id INTEGER, bucket_display_name TEXT, width INTEGER, height INTEGER, resolution TEXT)");
        db.execSQL("CREATE TABLE album_ids (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        db.execSQL("CREATE TABLE artist_ids (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        db.execSQL("CREATE TABLE genre_map (audio_id INTEGER, genre_id INTEGER, UNIQUE (audio_id, genre_id))");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                + " date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                + " audio_id INTEGER, play_order INTEGER)");
        db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
        db.execSQL("CREATE VIEW audio AS SELECT * FROM files WHERE media_type=2");
        db.execSQL("CREATE VIEW video AS SELECT * FROM files WHERE media_type=3");
        db.execSQL("CREATE VIEW images AS SELECT * FROM files WHERE media_type=1");
        db.execSQL("CREATE VIEW album_info AS SELECT album_id AS _id, album_id, album, album_key, MAX(artist) AS artist,"
                + " MAX(artist_id) AS artist_id, MAX(artist_key) AS artist_key, COUNT(*) AS numsongs,"
                + " COUNT(*) AS numsongs_by_artist, MIN(year) AS minyear, MAX(year) AS maxyear, NULL AS album_art"
                + " FROM audio GROUP BY album_id");
        db.execSQL("CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, artist_key,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
        db.execSQL("CREATE VIEW genre_members AS SELECT audio.*, audio._id AS audio_id, genre_map.genre_id AS genre_id"
                + " FROM audio JOIN genre_map ON audio._id=genre_map.audio_id");
        db.execSQL("CREATE VIEW playlist_members AS SELECT playlist_map._id AS _id, playlist_map.audio_id AS audio_id,"
                + " playlist_map.playlist_id AS playlist_id, playlist_map.play_order AS play_order, audio._data AS _data,"
                + " audio.title AS title, audio.artist AS artist, audio.artist_id AS artist_id, audio.album AS album,"
                + " audio.album_id AS album_id, audio.duration AS duration, audio.mime_type AS mime_type,"
                + " audio.is_music AS is_music, audio.track AS track, audio.year AS year"
                + " FROM playlist_map JOIN audio ON audio._id=playlist_map.audio_id");
        instance = this;
        if (root == null && System.getProperty("standin.media.dir") != null) {
            root = new File(System.getProperty("standin.media.dir"));
        }
        if (root != null) {
            scan(root);
        }
        return true;
    }

    // ---- indexing (the media scanner) ----

    /** Adds or refreshes a file, or every media file under a folder; a vanished file leaves the index. */
    public Uri scan(File file) {
        if (file.isDirectory()) {
            if (new File(file, ".nomedia").exists()) {
                return null;
            }
            File[] children = file.listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File child : children) {
                    if (!child.getName().startsWith(".")) {
                        scan(child);
                    }
                }
            }
            return null;
        }
        String path = file.getAbsolutePath();
        if (!file.exists()) {
            delete(Uri.parse("content://media/external/file"), "_data=?", new String[]{path});
            return null;
        }
        int type = mediaType(path);
        if (type == 0) {
            return null;
        }
        // Width, height and resolution are never put, so those columns read null for images and
        // videos, where the platform fills them from the file.
        ContentValues v = new ContentValues();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String parent = file.getParentFile() != null ? file.getParentFile().getName() : "";
        v.put("_data", path);
        v.put("_display_name", name);
        v.put("_size", file.length());
        v.put("mime_type", mimeType(path));
        v.put("media_type", type);
        v.put("title", dot > 0 ? name.substring(0, dot) : name);
        v.put("date_added", System.currentTimeMillis() / 1000);
        v.put("date_modified", file.lastModified() / 1000);
        v.put("datetaken", file.lastModified());
        v.put("bucket_id", file.getParent() == null ? 0 : file.getParent().toLowerCase(Locale.ROOT).hashCode());
        v.put("bucket_display_name", parent);
        String artist = "<unknown>", album = parent, genre = null;
        long duration = 0;
        boolean playable = type == TYPE_IMAGE;
        // A video that is not MP4 or QuickTime goes to the audio tag reader instead; where that
        // reader cannot read it, the row gets duration 0 and is reported as not playable, while
        // the platform's scanner reads the real length of such videos.
        long movie = type == TYPE_VIDEO ? movieDuration(file) : -1;
        if (movie >= 0) {
            // a video whose movie header (mvhd) gives its length
            duration = movie;
            playable = duration > 0;
        } else if (type != TYPE_IMAGE) {
            try {
                AudioFile af = AudioFileIO.read(file);
                duration = Math.round(af.getAudioHeader().getPreciseTrackLength() * 1000);
                playable = duration > 0;
                Tag tag = af.getTag();
                if (tag != null) {
                    putTag(v, "title", tag, FieldKey.TITLE);
                    artist = orElse(tag, FieldKey.ARTIST, artist);
                    album = orElse(tag, FieldKey.ALBUM, album);
                    genre = orElse(tag, FieldKey.GENRE, null);
                    putTag(v, "album_artist", tag, FieldKey.ALBUM_ARTIST);
                    putTag(v, "composer", tag, FieldKey.COMPOSER);
                    v.put("track", number(orElse(tag, FieldKey.TRACK, null)));
                    v.put("year", number(orElse(tag, FieldKey.YEAR, null)));
                }
            } catch (Exception | Error e) {
                playable = false;
            }
        }
        v.put("duration", duration);
        // Every audio file gets is_music 1, and is_ringtone, is_alarm, is_notification and
        // is_podcast stay at their default 0 whatever folder it is in, unlike the platform's
        // scanner, which sets those flags from folders such as Ringtones, Alarms, Notifications or
        // Podcasts.
        v.put("is_music", type == TYPE_AUDIO ? 1 : 0);
        if (type == TYPE_AUDIO) {
            v.put("artist", artist);
            v.put("artist_key", artist.toLowerCase(Locale.ROOT));
            v.put("artist_id", keyId("artist_ids", artist));
            v.put("album", album);
            v.put("album_key", album.toLowerCase(Locale.ROOT));
            v.put("album_id", keyId("album_ids", album));
            v.put("genre", genre);
        }
        // The key columns here (title_key, and artist_key and album_key above) are just the
        // lowercased text, while MediaStore.Audio.keyFor builds a collation key that also drops
        // leading articles, so sorting or matching on these keys can differ from the platform.
        v.put("title_key", v.getAsString("title").toLowerCase(Locale.ROOT));
        long id = idOf(path);
        if (id < 0) {
            id = db.insert("files", null, v);
        } else {
            v.remove("date_added");
            db.update("files", v, "_id=?", new String[]{String.valueOf(id)});
        }
        db.delete("genre_map", "audio_id=?", new String[]{String.valueOf(id)});
        if (genre != null && !genre.isEmpty()) {
            ContentValues g = new ContentValues();
            g.put("audio_id", id);
            g.put("genre_id", keyId("genres", genre));
            db.insert("genre_map", null, g);
        }
        Uri uri = ContentUris.withAppendedId(Uri.parse(type == TYPE_AUDIO ? "content://media/external/audio/media"
                : type == TYPE_VIDEO ? "content://media/external/video/media" : "content://media/external/images/media"), id);
        if (listener != null) {
            listener.onIndexed(path, uri, type, duration, playable);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    /**
     * As the provider learns of changes made through the file API: a row whose file is gone takes
     * an unindexed file of its size and media type in its folder (a rename keeps the row's _id), or
     * leaves the index.
     */
    synchronized void recheck() {
        ArrayList<String[]> gone = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT _data, _size FROM files", null)) {
            while (c.moveToNext()) {
                if (c.getString(0) != null && !new File(c.getString(0)).exists()) {
                    gone.add(new String[]{c.getString(0), c.getString(1)});
                }
            }
        }
        for (String[] row : gone) {
            File renamed = null;
            File[] files = new File(row[0]).getParentFile().listFiles();
            for (File f : files == null ? new File[0] : files) {
                if (f.isFile() && String.valueOf(f.length()).equals(row[1]) && mediaType(f.getPath()) == mediaType(row[0])
                        && idOf(f.getAbsolutePath()) < 0) {
                    renamed = f;
                }
            }
            if (renamed != null) {
                ContentValues v = new ContentValues();
                v.put("_data", renamed.getAbsolutePath());
                db.update("files", v, "_data=?", new String[]{row[0]});
            }
            scan(renamed != null ? renamed : new File(row[0]));
        }
    }

    /** The length in ms from an MP4/QuickTime file's moov/mvhd box, or -1 when it has none. */
    static long movieDuration(File file) {
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(file, "r")) {
            long pos = 0, end = f.length();
            while (pos + 8 <= end) {
                f.seek(pos);
                long size = f.readInt() & 0xffffffffL;
                String kind = new String(new byte[]{f.readByte(), f.readByte(), f.readByte(), f.readByte()}, "ISO-8859-1");
                if (size < 8) {
                    return -1;
                }
                if ("moov".equals(kind)) {
                    end = pos + size;
                    pos += 8;
                } else if ("mvhd".equals(kind)) {
                    int version = f.readByte();
                    f.skipBytes(3 + (version == 1 ? 16 : 8));
                    long scale = f.readInt() & 0xffffffffL;
                    long length = version == 1 ? f.readLong() : f.readInt() & 0xffffffffL;
                    return scale == 0 ? -1 : length * 1000 / scale;
                } else {
                    pos += size;
                }
            }
        } catch (IOException e) {
            // not a movie file
        }
        return -1;
    }

    private static void putTag(ContentValues v, String column, Tag tag, FieldKey key) {
        String value = orElse(tag, key, null);
        if (value != null) {
            v.put(column, value);
        }
    }

    private static String orElse(Tag tag, FieldKey key, String fallback) {
        try {
            String value = tag.getFirst(key);
            return value == null || value.trim().isEmpty() ? fallback : value.trim();
        } catch (Exception e) {
            return fallback;
        }
    }

    private static Integer number(String s) {
        if (s == null) {
            return null;
        }
        int end = 0;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end == 0 ? null : Integer.valueOf(s.substring(0, end));
    }

    private long keyId(String table, String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_IGNORE);
        try (Cursor c = db.rawQuery("SELECT _id FROM " + table + " WHERE name=?", new String[]{name})) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    private long idOf(String path) {
        try (Cursor c = db.rawQuery("SELECT _id FROM files WHERE _data=?", new String[]{path})) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    public static int mediaType(String path) {
        String m = mimeType(path);
        return m.startsWith("audio/") ? TYPE_AUDIO : m.startsWith("video/") ? TYPE_VIDEO
                : m.startsWith("image/") ? TYPE_IMAGE : 0;
    }

    public static String mimeType(String path) {
        // Only the extensions listed below map to a type; any other extension, or a name without
        // one, gives "" and so media type 0, which scan skips, although the platform recognizes
        // more formats than these.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/x-wav";
            case "ogg": case "opus": return "audio/ogg";
            case "m4a": case "aac": return "audio/mp4";
            case "flac": return "audio/flac";
            case "amr": return "audio/amr";
            case "wma": return "audio/x-ms-wma";
            case "mid": case "midi": return "audio/midi";
            case "mp4": case "m4v": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "mkv": return "video/x-matroska";
            case "webm": return "video/webm";
            case "avi": return "video/avi";
            case "mov": return "video/quicktime";
            case "ts": return "video/mp2ts";
            case "flv": return "video/x-flv";
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "bmp": return "image/bmp";
            default: return "";
        }
    }

    /** The scan broadcast (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE with a file: or content: uri). */
    public static class ScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri data = intent.getData();
            if (instance == null || data == null) {
                return;
            }
            instance.recheck();
            if ("file".equals(data.getScheme())) {
                instance.scan(new File(data.getPath()));
            } else if ("content".equals(data.getScheme())) {
                try (Cursor c = instance.query(data, new String[]{"_data"}, null, null, null)) {
                    if (c != null && c.moveToFirst()) {
                        instance.scan(new File(c.getString(0)));
                    }
                }
            }
        }
    }

    // ---- the provider ----

    /** The view or table for a uri, the id condition it adds, and the id. */
    private static final class Target {
        String table;
        String where;
        String id;
        int mediaType;
    }

    /**
     * The first path segment, the volume name, is never read, so "internal", "external" or any
     * other volume name all reach the same tables, unlike the platform, which keeps the internal
     * and external volumes apart.
     */
    private static Target target(Uri uri) {
        List<String> s = uri.getPathSegments();
        Target t = new Target();
        int n = s.size();
        String kind = n > 1 ? s.get(1) : "";
        String sub = n > 2 ? s.get(2) : "";
        if ("file".equals(kind)) {
            t.table = "files";
            t.id = n > 2 ? s.get(2) : null;
        } else if ("video".equals(kind) || "images".equals(kind)) {
            t.table = "video".equals(kind) ? "video" : "images";
            t.mediaType = "video".equals(kind) ? TYPE_VIDEO : TYPE_IMAGE;
            t.id = n > 3 ? s.get(3) : null;
        } else if ("audio".equals(kind)) {
            t.id = n > 3 ? s.get(3) : null;
            switch (sub) {
                case "media":
                    t.table = "audio";
                    t.mediaType = TYPE_AUDIO;
                    break;
                case "albums":
                    t.table = "album_info";
                    break;
                case "artists":
                    t.table = "artist_info";
                    break;
                case "genres":
                    t.table = n > 4 && "members".equals(s.get(4)) ? "genre_members" : "genres";
                    break;
                case "playlists":
                    t.table = n > 4 && "members".equals(s.get(4)) ? "playlist_members" : "playlists";
                    break;
                case "albumart":
                    t.table = "album_art";
                    break;
                default:
                    return null;
            }
        } else {
            return null;
        }
        if (t.id != null) {
            t.where = "genre_members".equals(t.table) ? "genre_id=?" : "playlist_members".equals(t.table)
                    ? "playlist_id=?" : "album_art".equals(t.table) ? "album_id=?" : "_id=?";
        }
        return t;
    }

    private static String where(Target t, String selection) {
        if (t.where == null) {
            return selection;
        }
        return selection == null || selection.trim().isEmpty() ? t.where : t.where + " AND (" + selection + ")";
    }

    private static String[] args(Target t, String[] args) {
        if (t.where == null) {
            return args;
        }
        ArrayList<String> all = new ArrayList<>();
        all.add(t.id);
        if (args != null) {
            all.addAll(Arrays.asList(args));
        }
        return all.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri);
        if (t == null) {
            return null;
        }
        recheck();
        SQLiteQueryBuilder b = new SQLiteQueryBuilder();
        b.setTables(t.table);
        Cursor c = b.query(db, projection, where(t, selection), args(t, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        Target t = target(uri);
        // Only a single media row gets a type, namely its mime_type column; a collection uri such
        // as audio/media gives null here, where the platform answers with a directory type such as
        // "vnd.android.cursor.dir/audio".
        if (t == null || t.id == null || t.mediaType == 0) {
            return null;
        }
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        if (t == null) {
            return null;
        }
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        if (v.containsKey("mime_type") && v.getAsString("mime_type") == null) {
            // as the media store does: a type not given comes from the file name
            v.remove("mime_type");
        }
        long id;
        if ("audio".equals(t.table) || "video".equals(t.table) || "images".equals(t.table) || "files".equals(t.table)) {
            // a new row stands for a file: the given one, or a new empty one the caller then writes
            String path = v.getAsString("_data");
            if (path == null) {
                String name = v.getAsString("_display_name") != null ? v.getAsString("_display_name")
                        : v.getAsString("title") != null ? v.getAsString("title") : "media";
                File dir = new File(root != null ? root : getContext().getFilesDir(),
                        t.mediaType == TYPE_VIDEO ? "Movies" : t.mediaType == TYPE_IMAGE ? "Pictures" : "Music");
                dir.mkdirs();
                File f = new File(dir, name);
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    return null;
                }
                path = f.getAbsolutePath();
            }
            scan(new File(path));
            id = idOf(path);
            if (id < 0) {
                v.put("_data", path);
                v.put("media_type", t.mediaType != 0 ? t.mediaType : mediaType(path));
                id = db.insert("files", null, v);
            } else {
                v.remove("_data");
                if (v.size() > 0) {
                    db.update("files", v, "_id=?", new String[]{String.valueOf(id)});
                }
            }
        } else if ("playlist_members".equals(t.table)) {
            v.put("playlist_id", t.id);
            v.remove("_id");
            id = db.insert("playlist_map", null, v);
        } else if ("genre_members".equals(t.table)) {
            v.put("genre_id", t.id);
            id = db.insert("genre_map", null, v);
        } else if ("album_info".equals(t.table) || "artist_info".equals(t.table)) {
            return null;
        } else {
            id = db.insertWithOnConflict(t.table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
        if (id < 0) {
            return null;
        }
        Uri result = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    /** The table a row change goes to, with the rows of the uri's view picked by their ids. */
    private String[] writeTarget(Target t) {
        switch (t.table) {
            case "audio":
            case "video":
            case "images":
                return new String[]{"files", "_id", t.table, "_id"};
            case "genre_members":
                return new String[]{"genre_map", "audio_id", t.table, "audio_id"};
            case "playlist_members":
                return new String[]{"playlist_map", "_id", t.table, "_id"};
            case "album_info":
            case "artist_info":
                return null;
            default:
                return new String[]{t.table, "album_art".equals(t.table) ? "album_id" : "_id", t.table,
                        "album_art".equals(t.table) ? "album_id" : "_id"};
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        String[] w = t == null ? null : writeTarget(t);
        if (w == null) {
            return 0;
        }
        int n = db.update(w[0], values, w[1] + " IN (SELECT " + w[3] + " FROM " + w[2]
                + (where(t, selection) == null ? "" : " WHERE " + where(t, selection)) + ")", args(t, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    /** Removes rows; for media rows also the file, as the media store does. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        String[] w = t == null ? null : writeTarget(t);
        if (w == null) {
            return 0;
        }
        String sel = where(t, selection);
        String[] args = args(t, selectionArgs);
        if ("files".equals(w[0])) {
            try (Cursor c = db.rawQuery("SELECT _id, _data FROM " + t.table + (sel == null ? "" : " WHERE " + sel), args)) {
                while (c.moveToNext()) {
                    String id = c.getString(0);
                    db.delete("genre_map", "audio_id=?", new String[]{id});
                    db.delete("playlist_map", "audio_id=?", new String[]{id});
                    if (c.getString(1) != null) {
                        new File(c.getString(1)).delete();
                    }
                }
            }
        }
        int n = db.delete(w[0], w[1] + " IN (SELECT " + w[3] + " FROM " + w[2] + (sel == null ? "" : " WHERE " + sel) + ")",
                args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    /** The items of the last MediaStore.createDeleteRequest, deleted when the user allows it (MediaStandIns). */
    public final ArrayList<Uri> deleteRequest = new ArrayList<>();

    /**
     * MediaStore.createDeleteRequest: the platform answers with a pending intent to its own
     * confirmation screen; the items are deleted only once the user allows it there.
     */
    @Override
    public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
        if (!"create_delete_request".equals(method)) {
            return super.call(method, arg, extras);
        }
        android.content.ClipData clip = extras.getParcelable("clip_data");
        deleteRequest.clear();
        for (int i = 0; i < clip.getItemCount(); i++) {
            deleteRequest.add(clip.getItemAt(i).getUri());
        }
        Intent confirm = new Intent("standin.media.action.CONFIRM_DELETE").putParcelableArrayListExtra("uris", deleteRequest);
        android.os.Bundle result = new android.os.Bundle();
        result.putParcelable("result", android.app.PendingIntent.getActivity(getContext(), 0, confirm,
                android.app.PendingIntent.FLAG_IMMUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    /** Media files by their row; album art (audio/albumart/#, audio/media/#/albumart) from the tags. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> s = uri.getPathSegments();
        File file = null;
        if (s.size() > 4 && "albumart".equals(s.get(4))) {
            file = artwork("SELECT _data, album_id FROM audio WHERE _id=?", s.get(3));
        } else if (s.size() > 3 && "albumart".equals(s.get(2))) {
            try (Cursor c = db.rawQuery("SELECT _data FROM album_art WHERE album_id=?", new String[]{s.get(3)})) {
                if (c.moveToFirst() && c.getString(0) != null && new File(c.getString(0)).exists()) {
                    file = new File(c.getString(0));
                }
            }
            if (file == null) {
                file = artwork("SELECT _data, album_id FROM audio WHERE album_id=?", s.get(3));
            }
        } else {
            Target t = target(uri);
            if (t != null && t.id != null && t.mediaType != 0) {
                try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
                    if (c.moveToFirst()) {
                        file = new File(c.getString(0));
                    }
                }
            }
        }
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** The first embedded picture of the matching tracks, written to the cache folder. */
    private File artwork(String sql, String arg) {
        try (Cursor c = db.rawQuery(sql, new String[]{arg})) {
            while (c.moveToNext()) {
                try {
                    Tag tag = AudioFileIO.read(new File(c.getString(0))).getTag();
                    Artwork art = tag == null ? null : tag.getFirstArtwork();
                    if (art != null && art.getBinaryData() != null) {
                        File dir = new File(getContext().getCacheDir(), "standin-albumart");
                        dir.mkdirs();
                        File out = new File(dir, c.getLong(1) + ".img");
                        try (FileOutputStream o = new FileOutputStream(out)) {
                            o.write(art.getBinaryData());
                        }
                        return out;
                    }
                } catch (Exception | Error e) {
                    // unreadable file or tag: try the next track
                }
            }
        }
        return null;
    }
}
