/*
 * Click handler for the floating player's controls; the mode given at construction picks the
 * action, and all work is done on the fltser instance it holds.
 */
package app.playback.binder;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.activity.fltser;

// case 0: play/pause toggle.  case 1: close floating player.  otherwise: open MainActivity and close.
public final class FloatPlayerClickListener implements View.OnClickListener {

    public final int mode;
    public final fltser player;

    public FloatPlayerClickListener(fltser player, int mode) {
        this.mode = mode;
        this.player = player;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                // Play/pause toggle.
                fltser mp = player;
                MediaPlayer mediaPlayer = mp.mediaPlayer;
                // A click with no player yet is ignored, and the display is not refreshed.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mp.mediaPlayer.pause();
                    } else {
                        // Goes through fltser.startPlayback rather than calling start on the
                        // MediaPlayer, the same entry the focus listener uses when focus returns.
                        fltser.startPlayback(mp);
                    }
                    mp.refreshUi();
                }
                return;
            }
            case 1: {
                // Close floating player.
                player.close();
                return;
            }
            default: {
                // Open MainActivity, close floating player.
                Intent intent = new Intent(player, MainActivity.class);
                // This flag is required when starting an activity from a context that is not an
                // activity, such as a service.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                player.startActivity(intent);
                player.close();
                return;
            }
        }
    }
}
