/*
 * A touch listener shared by three activities, chosen by mode. Mode 0 on Activity_search hides the
 * keyboard on down, up and move events and also clears touchActive on up. It returns false for
 * every action, so the touch is not consumed. Mode 1 finishes a fayalaccessaudio activity and any
 * other mode finishes a fayalaccessvideo activity, and both modes return true.
 */
package app.playback.binder;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import mp3.music.download.player.music.search.activity.Activity_search;
import mp3.music.download.player.music.search.activity.fayalaccessaudio;
import mp3.music.download.player.music.search.activity.fayalaccessvideo;

public final class TouchDismissListener implements android.view.View.OnTouchListener {

    public final int mode;
    public final AppCompatActivity activity;

    public TouchDismissListener(AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(final View view, MotionEvent event) {
        boolean ret_value = true;

        switch (this.mode) {
            case 0:
                // 0, 1 and 2 are MotionEvent's down, up and move actions; any other action only
                // returns false.
                int action = event.getAction();
                Activity_search activity = (Activity_search) this.activity;
                switch (action) {
                    case 0:
                        activity.hideKeyboard(view);
                        ret_value = false;
                        break;
                    case 1:
                        activity.touchActive = false;
                        activity.hideKeyboard(view);
                        ret_value = false;
                        break;
                    case 2:
                        activity.hideKeyboard(view);
                        ret_value = false;
                        break;
                    default:
                        ret_value = false;
                }
                break;
            case 1:
                ((fayalaccessaudio) this.activity).finish();
                break;
            default:
                ((fayalaccessvideo) this.activity).finish();
        }
        return ret_value;
    }
}
