package artwork;

import android.content.SharedPreferences;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import app.media.AppUtils;

/**
 * Shows an album's cover in a list row: a cover the user chose (pref "URI/" + album id) wins over
 * the media store's album art URI.
 */
public final class AlbumArtLoader {

    /**
     * Created eagerly, so every caller shares one instance.
     */
    private static final AlbumArtLoader instance = new AlbumArtLoader();

    public static AlbumArtLoader getInstance() {
        return instance;
    }

    public void load(SharedPreferences preferences, long albumId, String uri, ImageView view) {
        // With no preferences, only the given URI is tried.
        String savedUri = preferences == null ? null : preferences.getString("URI/" + albumId, null);
        // ImageViewAware wraps the row's view, so the loader can tie the request to that view when
        // rows are recycled.
        ImageLoader.getInstance().displayImage(savedUri != null ? savedUri : uri, new ImageViewAware(view), AppUtils.THUMB_OPTIONS, null);
    }
}
