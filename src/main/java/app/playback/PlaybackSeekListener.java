/*
 * Seek bar listener that turns slider progress into a playback speed (mode 0) or pitch (any other
 * mode) and sends it to the global playback service. The labels are then refreshed from the
 * service. Only changes made by the user are applied. The touch-start and touch-stop callbacks do
 * nothing in any mode.
 */
package app.playback;

public final class PlaybackSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {

    public final PlaybackSpeedDialog dialog;
    public final int mode;

    public PlaybackSeekListener(PlaybackSpeedDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onProgressChanged(android.widget.SeekBar seekBar, int progress,
            boolean fromUser) {
        switch (mode) {
            case 0: {
                // Ignores programmatic setProgress calls, such as those from updateSeekBars, so
                // repositioning a bar never writes back to the service.
                if (fromUser) {
                    // Progress 100 means 1.0; every 100 steps scale the value by 3
                    float speed = (float) Math.pow(3, (progress / 100.0) - 1);
                    app.playback.service.PlaybackService service
                            = app.media.MediaStoreUtils.playbackService;
                    if (service != null) {
                        try {
                            service.setPlaybackSpeed(speed);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    // Labels read the value back from the service, so they show what it accepted,
                    // or 1.0 when there is no service.
                    dialog.updateLabels();
                }
                break;
            }
            // Mode 1 and any other non-zero mode set pitch.
            default: {
                if (fromUser) {
                    // Same curve as speed: progress 50 gives about 0.577 and progress 100 gives
                    // 1.0.
                    float speed = (float) Math.pow(3, (progress / 100.0) - 1);
                    app.playback.service.PlaybackService service
                            = app.media.MediaStoreUtils.playbackService;
                    if (service != null) {
                        try {
                            service.setPitch(speed);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    dialog.updateLabels();
                }
                break;
            }
        }
    }

    /**
     * Does nothing in every mode.
     */
    @Override
    public final void onStartTrackingTouch(android.widget.SeekBar seekBar) {

        switch (mode) {
            case 1:
            default:
                break;
            case 0:
                break;
        }
    }

    private void ignoreSpeedTrackingStart(android.widget.SeekBar seekBar) {}
    private void ignoreSpeedTrackingStop(android.widget.SeekBar seekBar) {}

    /**
     * Does nothing in every mode; values are applied while dragging, not on release.
     */
    @Override
    public final void onStopTrackingTouch(android.widget.SeekBar seekBar) {

        switch (mode) {
            case 1:
            default:
                break;
            case 0:
                break;
        }
    }

    private void ignorePitchTrackingStart(android.widget.SeekBar seekBar) {}
    private void ignorePitchTrackingStop(android.widget.SeekBar seekBar) {}
}
