/*
 * A single receiver class covers two registrations, picked by the mode fixed at construction.
 * onReceive also checks the intent's action, so a broadcast with any other action does nothing,
 * and nothing happens once the activity is finishing.
 */
package video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.vid.VideoActivity;

/**
 * The video player's broadcasts: mode 0 is the sleep-timer alarm
 * ("mp3.music.download.player.music.search.SleepIntent"), which closes the player; mode 1 is
 * AUDIO_BECOMING_NOISY (headphones unplugged), which pauses it.
 */
public final class VideoControlReceiver extends BroadcastReceiver {
    public final VideoActivity activity;
    public final int mode;

    public VideoControlReceiver(VideoActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || activity.isFinishing()) {
            return;
        }
        switch (mode) {
            case 0:
                if ("mp3.music.download.player.music.search.SleepIntent".equals(intent.getAction())) {
                    // The timer has fired, so the stored sleep time is cleared before the player
                    // closes.
                    MyApplication.sleepTime = null;
                    activity.closeVideo();
                }
                return;
            // Every mode other than 0 lands here.
            default:
                if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
                    activity.pausePlayback();
                }
        }
    }
}
