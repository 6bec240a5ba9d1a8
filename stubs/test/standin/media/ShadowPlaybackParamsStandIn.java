/*
 * Stand-in for the device media player's playback parameters (MediaPlayer.getPlaybackParams /
 * setPlaybackParams, native in Android), which Robolectric's ShadowMediaPlayer leaves out: the
 * player keeps the parameters it was given (speed 1 at first). Everything else is
 * ShadowMediaPlayer's. Tests that change the playback speed (video or audio player) list it in
 * @Config(shadows=...).
 */
package standin.media;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class ShadowPlaybackParamsStandIn extends ShadowMediaPlayer {
    private PlaybackParams params = new PlaybackParams().setSpeed(1f);

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        // The parameters are kept as given, without the device player's state or value checks.
        this.params = params;
    }
}
