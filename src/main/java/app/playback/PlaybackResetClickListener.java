/*
 * Click handler for the reset controls of the playback dialog. Mode 0 resets playback speed and
 * every other mode resets pitch, each back to 1.0, through the global
 * MediaStoreUtils.playbackService. Only when the value was not already 1.0 does it ask the dialog
 * to reposition its seek bars, which also refreshes the labels.
 */
package app.playback;

public final class PlaybackResetClickListener implements android.view.View.OnClickListener {

    public final PlaybackSpeedDialog dialog;
    public final int mode;

    public PlaybackResetClickListener(PlaybackSpeedDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (mode) {
            case 0: {
                // Stays 1.0 when there is no service or the getter throws, and in that case
                // nothing is reset.
                float current = 1.0f;
                app.playback.service.PlaybackService service
                        = app.media.MediaStoreUtils.playbackService;
                if (service != null) {
                    try {
                        current = service.getPlaybackSpeed();
                    } catch (Exception e) {
                        // ignore
                    }
                }
                // Exact float comparison; a speed of 1.0 reached by slider at progress 100 is
                // exactly 1.0, so it is skipped.
                if (current != 1.0f) {
                    // Reads the static field again rather than reusing the local, and skips the
                    // setter if it is now null.
                    service = app.media.MediaStoreUtils.playbackService;
                    if (service != null) {
                        try {
                            service.setPlaybackSpeed(1.0f);
                        } catch (Exception ignored) {
                            // ignore
                        }
                    }
                    // The seek bars are refreshed even when the setter failed, because
                    // updateSeekBars reads back whatever the service now reports.
                    dialog.updateSeekBars();
                }
                break;
            }
            // Any mode other than 0 resets pitch.
            default: {
                float current = 1.0f;
                app.playback.service.PlaybackService service
                        = app.media.MediaStoreUtils.playbackService;
                if (service != null) {
                    try {
                        current = service.getPitch();
                    } catch (Exception e) {
                        // ignore
                    }
                }
                // Only acts when pitch is not exactly 1.0.
                if (current != 1.0f) {
                    service = app.media.MediaStoreUtils.playbackService;
                    if (service != null) {
                        try {
                            service.setPitch(1.0f);
                        } catch (Exception ignored) {
                            // ignore
                        }
                    }
                    // Refreshes the bars from the service so they match its actual pitch.
                    dialog.updateSeekBars();
                }
                break;
            }
        }
    }
}
