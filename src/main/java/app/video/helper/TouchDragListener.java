package app.video.helper;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import mp3.music.download.player.music.search.vid.videoflt;

/**
 * Drags the floating player window and toggles its controls on a tap.
 */
public final class TouchDragListener implements View.OnTouchListener {
    public final videoflt player;
    public final WindowManager.LayoutParams params;
    public int deltaX;
    public int screenHeight;
    public int screenWidth;
    public int startWindowX;
    public int startWindowY;
    public float touchDownX;
    public float touchDownY;

    public TouchDragListener(videoflt player, WindowManager.LayoutParams params) {
        this.player = player;
        this.params = params;
        this.screenHeight = 0;
        this.screenWidth = 0;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Records where the window and finger started and the current screen size used to bound
            // drags.
            case MotionEvent.ACTION_DOWN:
                this.startWindowX = this.params.x;
                this.startWindowY = this.params.y;
                this.touchDownX = event.getRawX();
                this.touchDownY = event.getRawY();
                DisplayMetrics metrics = new DisplayMetrics();
                this.player.windowManager.getDefaultDisplay().getMetrics(metrics);
                this.screenHeight = metrics.heightPixels;
                DisplayMetrics metrics2 = new DisplayMetrics();
                this.player.windowManager.getDefaultDisplay().getMetrics(metrics2);
                this.screenWidth = metrics2.widthPixels;
                return true;
            // Movement under 20 px both ways counts as a tap and toggles the controls; shown
            // controls auto-hide after 4 seconds.
            case MotionEvent.ACTION_UP:
                this.deltaX = (int) Math.abs(event.getRawX() - this.touchDownX);
                int deltaY = (int) Math.abs(event.getRawY() - this.touchDownY);
                if (this.deltaX < 20 && deltaY < 20) {
                    this.player.setControlsVisible(!this.player.isControlsVisible);
                    if (this.player.isControlsVisible) {
                        this.player.sendDelayedMessage(1, 4000L);
                    } else {
                        this.player.handler.removeMessages(1);
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                this.deltaX = (int) Math.abs(event.getRawX() - this.touchDownX);
                int deltaY2 = (int) Math.abs(event.getRawY() - this.touchDownY);
                // Moves within 50 px are ignored as jitter, and touches at or beyond the screen
                // edges do not move the window.
                if ((this.deltaX <= 50 && deltaY2 <= 50) || event.getRawX() <= 0.0f || event.getRawY() <= 0.0f || event.getRawX() >= this.screenWidth || event.getRawY() >= this.screenHeight) {
                    return true;
                }
                // Position follows the total finger offset from the down event, not the last step,
                // so no drift accumulates.
                this.params.x = this.startWindowX + ((int) (event.getRawX() - this.touchDownX));
                this.params.y = this.startWindowY + ((int) (event.getRawY() - this.touchDownY));
                this.player.windowManager.updateViewLayout(this.player.overlayView, this.params);
                return true;
            default:
                return false;
        }
    }
}
