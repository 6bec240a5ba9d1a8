/*
 * Implements ReadyListener; onReady receives an AdsResult and reads MainActivity's static
 * playbackService reference into a local.
 */
package app.playback.binder;

import app.ads.AdsResult;
import app.callback2.ReadyListener;
import app.playback.service.PlaybackService;
import mp3.music.download.player.music.search.activity.MainActivity;

public final class MainActivityCallback implements ReadyListener{
    @Override
    public final void onReady(AdsResult ads) {
        PlaybackService playbackService = MainActivity.playbackService;
    }
}
