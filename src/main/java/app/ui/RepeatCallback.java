package app.ui;

import mp3.music.download.player.music.search.widgets.RepeatingImageButton;

/**
 * Callback invoked repeatedly while a {@link RepeatingImageButton} is held down.
 */
public interface RepeatCallback {

    /**
     * howLong is time held, repeatCount the number of repeats so far.
     */
    public void onRepeat(RepeatingImageButton view, long howLong, int repeatCount);
}
