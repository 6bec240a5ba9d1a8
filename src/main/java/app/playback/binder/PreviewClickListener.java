/*
 * One click handler for the preview screen's buttons, with action picking the behavior: 0 closes
 * the screen, 1 opens the editor, 2 shares, 3 hands the track to the main player, any other value
 * starts audio access. Every action but 0 needs audioId of at least 1, so a preview with id 0
 * ignores them.
 */
package app.playback.binder;

import android.content.Intent;
import android.view.View;

import app.media.MediaStoreUtils;
import mp3.music.download.player.music.search.activity.Audio_preview;
import mp3.music.download.player.music.search.activity.MainActivity;

public final class PreviewClickListener implements View.OnClickListener {

    public final int action;
    public final Audio_preview preview;

    public PreviewClickListener(Audio_preview preview, int action) {
        this.action = action;
        this.preview = preview;
    }

    @Override
    public final void onClick(View v) {
        Audio_preview p = preview;
        switch (action) {
            case 0:
                p.finish();
                return;

            case 1:
                try {
                    long id = p.audioId;
                    if (id >= 1) {
                        // Errors from the editor launch are printed and swallowed so the click
                        // never crashes the screen.
                        MediaStoreUtils.openAudioEditor(p, id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            case 2:
                if (p.audioId >= 1) {
                    MediaStoreUtils.shareTracks(p, new long[]{p.audioId});
                }
                return;

            case 3:
                // Also needs a data source. The track is queued before the preview stops, and the
                // preview finishes only after MainActivity is launched.
                if (p.dataSource != null && p.audioId >= 1) {
                    MediaStoreUtils.playAll(p, new long[]{p.audioId}, 0, false);
                    p.stopPlayback();
                    Intent intent = new Intent(p, MainActivity.class);
                    p.startActivity(intent);
                    p.finish();
                }
                return;

            default:
                try {
                    long id = p.audioId;
                    if (id >= 1) {
                        MediaStoreUtils.startAudioAccess(p, new long[]{id});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
        }
    }
}
