/*
 * Lets the user crop a square album cover. onCreate shows the image from the intent data or
 * launches a content picker whose result goes to showImage. The save button writes the crop view's
 * bitmap, requested with 512, as a JPEG in the cache directory. A failed load or a cancelled pick
 * ends the screen with RESULT_CANCELED. The saved file is returned as the result extra and, when
 * the caller passed song ids, is also handed to Activity_EditTag.
 */
package mp3.music.download.player.music.search.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.cropper.view.GestureCropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import mp3.music.download.player.music.search.R;

/**
 * Album-art crop screen. The image comes as the intent's data (the tag editor) or is picked here
 * (the player's "album art", extra "items", request 112). OK writes the square crop to a cache file
 * and returns it as "com.yalantis.ucrop.OutputUri"; from the player, the song's tag editor is opened
 * with it, which embeds it.
 */
public class Activity_edit_albumart extends AppCompatActivity {

    public static final String OUTPUT_URI = "com.yalantis.ucrop.OutputUri";

    public GestureCropImageView cropView;

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started; a null uri means the picker was left without a choice.
     */
    public final ActivityResultLauncher<String> imagePicker = registerForActivityResult(
            new ActivityResultContracts.GetContent(), uri -> {
                if (uri == null) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    showImage(uri);
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_albumart);
        cropView = findViewById(R.id.crop_view);
        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.btn_save).setOnClickListener(v -> saveCrop());
        // A recreated activity neither loads the image again nor opens a second picker.
        if (savedInstanceState == null) {
            if (getIntent().getData() != null) {
                showImage(getIntent().getData());
            } else {
                imagePicker.launch("image/*");
            }
        }
    }

    /** Loads the image, scaled down to at most 2048 px on its longer side. */
    public void showImage(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so no pixels are allocated.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits, using integer division: for 5000
            // x 3000, 5000/1 and 5000/2 are too large, 5000/4 is 1250, so inSampleSize ends at 4.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            // The stream is opened again because the first decode has consumed it.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            // A file that is not an image decodes to null; throwing sends it down the same failure
            // path as an I/O error.
            if (bitmap == null) {
                throw new IllegalArgumentException("not an image: " + uri);
            }
            cropView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public void saveCrop() {
        Bitmap cropped = cropView.getCroppedBitmap(512);
        // With no cropped bitmap nothing is saved and the screen stays open.
        if (cropped == null) {
            return;
        }
        // The file name is fixed, so each save overwrites the previous crop.
        File out = new File(getCacheDir(), "albumart_crop.jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent().putExtra(OUTPUT_URI, Uri.fromFile(out));
        // Only the player path passes "items"; the tag editor gets the song ids and the crop file
        // and is started before this screen finishes.
        if (getIntent().hasExtra("items")) {
            startActivity(new Intent(this, Activity_EditTag.class)
                    .putExtra("items", getIntent().getLongArrayExtra("items"))
                    .putExtra(OUTPUT_URI, Uri.fromFile(out)));
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
