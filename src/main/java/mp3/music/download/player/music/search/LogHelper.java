/*
 * Static helper that writes a message to the Android log at error level under the caller's tag.
 */
package mp3.music.download.player.music.search;

import android.util.Log;

public class LogHelper {
    public static void logError(String tag, String message){
        Log.e(tag, message);
    }
}
