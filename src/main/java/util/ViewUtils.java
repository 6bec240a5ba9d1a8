package util;

import android.view.View;

import org.apache.commons.io.FilenameUtils;

/**
 * Small view and file-name helpers of the video screens.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Sets the visibility only when it changes. */
    public static void setVisibility(int visibility, View view) {
        // A null view is ignored; an unchanged visibility is not set again.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /** The file name of a path without its extension ("/a/movie.mp4" gives "movie"). */
    public static String getFileTitle(String path) {
        // A null path gives an empty title, not null.
        return path == null ? "" : FilenameUtils.getBaseName(path);
    }
}
