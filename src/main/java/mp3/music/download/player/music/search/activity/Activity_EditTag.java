/*
 * Fills the edit fields from the track's media store row and then from the file's own tags, read
 * with jaudiotagger. Save builds a MetaTag from the fields and runs it in a FileDeleteTask. The
 * cover changes through a chain of two launchers: imagePicker returns an image URI, cropLauncher
 * opens the crop screen on it, and its result goes to DispatchListener. saveTag stores a chosen
 * cover under the album id and records it in preferences for AlbumArtLoader.
 */
package mp3.music.download.player.music.search.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileOutputStream;

import app.callback.DispatchListener;
import app.media.MediaStoreUtils;
import app.playback.binder.FileDeleteTask;
import app.tags.MetaTag;
import artwork.AlbumArtLoader;
import mp3.music.download.player.music.search.R;

/**
 * Tag editor of one song (extras "song_id" + "song_PATH" from MediaStoreUtils.editTag, or "items"
 * from the player): shows its title, artist, album, genre, year, track and cover; Save writes them
 * into the file (FileDeleteTask), tapping the cover picks an image, crops it (Activity_edit_albumart)
 * and embeds it (DispatchListener -> AlbumArtRefreshTask).
 */
public class Activity_EditTag extends AppCompatActivity {

    /** The preferences that keep a cover the user chose ("URI/" + album id; read by AlbumArtLoader). */
    public SharedPreferences preferences;
    /**
     * Stays -1 until the media store row is read; it names both the saved cover file and its
     * preference key.
     */
    public long albumId = -1;
    /** The cover view. */
    public ImageView albumArtist;
    public String songPath;
    public long songId = -1;
    public boolean artworkChanged;

    public EditText titleView;
    public EditText artistView;
    public EditText albumView;
    public EditText yearView;
    public EditText trackView;
    public TextView genreView;

    /**
     * Registered in a field initializer, before onCreate, because the Activity Result API only
     * allows registering before the activity is started.
     */
    public final ActivityResultLauncher cropLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new DispatchListener(3, this));

    public final ActivityResultLauncher<String> imagePicker = registerForActivityResult(
            new ActivityResultContracts.GetContent(), uri -> {
                // The URI is null when the user backs out of the picker, and then nothing is
                // cropped.
                if (uri != null) {
                    cropLauncher.launch(new Intent(this, Activity_edit_albumart.class).setData(uri));
                }
            });

    /** The image file at path, or null when it is no image. */
    public static Bitmap readTag(Context context, String path) {
        // BitmapFactory returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Keeps the new cover in the app's files and records it as the album's chosen cover, so lists
     * and the player show it.
     */
    public static void saveTag(Activity_EditTag activity, Context context, Bitmap art) throws Exception {
        if (art == null) {
            return;
        }
        // Covers go in the app's private files; a second cover for the same album id overwrites
        // the first.
        File dir = new File(context.getFilesDir(), "albumart");
        dir.mkdirs();
        File out = new File(dir, activity.albumId + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // JPEG at quality 90.
            art.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        // For example, albumId 42 writes albumart/42.jpg and stores its file: URI under the key
        // "URI/42".
        activity.preferences.edit().putString("URI/" + activity.albumId, Uri.fromFile(out).toString()).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edittag);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        albumArtist = findViewById(R.id.img_albumart);
        titleView = findViewById(R.id.edit_title);
        artistView = findViewById(R.id.edit_artist);
        albumView = findViewById(R.id.edit_album);
        yearView = findViewById(R.id.edit_year);
        trackView = findViewById(R.id.edit_track);
        genreView = findViewById(R.id.txt_genre);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            long[] items = extras.getLongArray("items");
            // A non-empty "items" array wins and its first id is used; otherwise "song_id" is
            // read, with -1 when absent.
            songId = items != null && items.length > 0 ? items[0] : extras.getLong("song_id", -1);
            songPath = extras.getString("song_PATH");
        }
        // loadTags may replace songPath with the path from the media store row.
        loadTags();

        albumArtist.setOnClickListener(v -> imagePicker.launch("image/*"));
        // Year and track go through parseNumber, so empty or non-numeric fields are passed as 0.
        findViewById(R.id.btn_save).setOnClickListener(v -> new FileDeleteTask(this, new MetaTag(
                titleView.getText().toString(), artistView.getText().toString(), albumView.getText().toString(),
                null, songPath, parseNumber(yearView), parseNumber(trackView))).execute(null));

        // Started by the crop screen from the player's "album art": embed the cropped cover now.
        if (getIntent().hasExtra("com.yalantis.ucrop.OutputUri")) {
            // Reuses the crop result handling with this activity's own intent as the result data.
            new DispatchListener(3, this).onActivityResult(new ActivityResult(RESULT_OK, getIntent()));
        }
    }

    /** Media store row (path, album id, fallback values), then the file's own tags. */
    public void loadTags() {
        // Without a positive id only the file tags are read, and the path comes from the
        // "song_PATH" extra alone.
        if (songId > 0) {
            Cursor cursor = MediaStoreUtils.getSongDetailsCursor(this, songId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    titleView.setText(cursor.getString(0));
                    artistView.setText(cursor.getString(1));
                    albumView.setText(cursor.getString(2));
                    // A year of 0 is shown as an empty field.
                    yearView.setText(cursor.getInt(3) > 0 ? String.valueOf(cursor.getInt(3)) : "");
                    // The media store keeps disc * 1000 + track.
                    trackView.setText(cursor.getInt(4) > 0 ? String.valueOf(cursor.getInt(4) % 1000) : "");
                    // Columns are read by fixed index, so they rely on the column order that
                    // getSongDetailsCursor returns.
                    songPath = cursor.getString(5);
                    albumId = cursor.getLong(6);
                }
                cursor.close();
            }
        }
        setTitle(songPath == null ? "" : new File(songPath).getName());
        try {
            // File tags replace the media store values wherever they are non-empty; a null
            // songPath makes new File throw NullPointerException, which the catch below absorbs.
            Tag tag = AudioFileIO.read(new File(songPath)).getTag();
            if (tag != null) {
                setIfPresent(titleView, tag.getFirst(FieldKey.TITLE));
                setIfPresent(artistView, tag.getFirst(FieldKey.ARTIST));
                setIfPresent(albumView, tag.getFirst(FieldKey.ALBUM));
                setIfPresent(yearView, tag.getFirst(FieldKey.YEAR));
                setIfPresent(trackView, tag.getFirst(FieldKey.TRACK));
                // Unlike the other fields, genre is set even when the tag holds an empty value.
                genreView.setText(tag.getFirst(FieldKey.GENRE));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlbumArtLoader.getInstance().load(preferences, albumId, "content://media/external/audio/albumart/" + albumId, albumArtist);
    }

    /** The field's number, or 0 (not written) when it holds none. */
    public static int parseNumber(EditText field) {
        try {
            // trim lets " 7 " parse as 7; empty or non-numeric text throws and gives 0.
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Shows value in view only when it holds text, keeping what the view already shows otherwise. */
    private static void setIfPresent(TextView view, String value) {
        if (value != null && !value.isEmpty()) {
            view.setText(value);
        }
    }
}
