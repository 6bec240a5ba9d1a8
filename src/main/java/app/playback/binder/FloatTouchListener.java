/*
 * Handles touches on the floating player window: it moves the window with the finger, treats a
 * short press as a tap that toggles the expanded view, and closes the player when released over
 * the trash area. ACTION_DOWN records the start position and the trash view's screen bounds.
 * ACTION_MOVE uses them to shift the window and to track whether the finger is over the trash, and
 * ACTION_UP acts on that result. The fields carry this state from one event to the next, so one
 * instance follows one touch sequence at a time.
 */
package app.playback.binder;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.fltser;

// Drags the floating player window, toggles it on tap and closes it when dropped on the trash view.
public final class FloatTouchListener implements View.OnTouchListener {

    public final fltser player;
    /**
     * Set during a drag while the finger is inside the trash bounds, and read on ACTION_UP to
     * decide whether to close.
     */
    public boolean overTrash;
    /**
     * Screen x and y of the trash view, filled on each ACTION_DOWN.
     */
    public final int[] location;
    public int initialX;
    public int initialY;
    public float downRawX;
    public float downRawY;
    /**
     * Layout of the floating window; its x and y are rewritten on every move past the drag
     * threshold.
     */
    public final WindowManager.LayoutParams params;
    public boolean dragging;
    public int deltaX;
    public final View popupView;
    public int trashWidth;

    public FloatTouchListener(fltser player, WindowManager.LayoutParams params, View view) {
        this.player = player;
        this.params = params;
        this.popupView = view;
        this.dragging = false;
        this.overTrash = false;
        this.location = new int[2];
        this.trashWidth = 0;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Store initial touch position and layout params.
                initialX = params.x;
                initialY = params.y;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Hide the trash view until a drag starts.
                player.trashView.setVisibility(View.GONE);
                dragging = false;
                overTrash = false;
                // Cache trash view location on screen for overlap check.
                player.trashView.getLocationOnScreen(location);
                trashWidth = player.trashView.getWidth();
                WindowManager wm = player.windowManager;
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                // Consuming the down event is what makes this view receive the move and up events
                // that follow.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                deltaX = (int) Math.abs(event.getRawX() - downRawX);
                int deltaY = (int) Math.abs(event.getRawY() - downRawY);
                // Movement of 50 pixels or less on both axes is ignored, so small jitter never
                // moves the window or shows the trash. Example: 30 px right and 60 px down
                // qualifies because the y movement exceeds 50.
                if (deltaX > 50 || deltaY > 50) {
                    if (!dragging) {
                        player.trashView.setVisibility(View.VISIBLE);
                        dragging = true;
                    }
                    // Check if the finger is over the trash zone.
                    if (location[1] < event.getRawY()
                            && event.getRawX() > (float) location[0]
                            && event.getRawX() < (float) (location[0] + trashWidth)) {
                        // The trash zone is everything below the trash view's top edge and between
                        // its left and right edges. The background is swapped only when the finger
                        // enters or leaves the zone, not on every move.
                        if (!overTrash) {
                            player.trashView.setBackgroundResource(R.drawable.flot_trash_bg_act);
                        }
                        overTrash = true;
                    } else {
                        if (overTrash) {
                            player.trashView.setBackgroundResource(R.drawable.flot_trash_bg);
                        }
                        overTrash = false;
                    }
                    // Reposition the overlay.
                    params.x = initialX + (int) (event.getRawX() - downRawX);
                    // The offset is measured from the down position, not from the previous move,
                    // so the window follows the finger without adding up rounding drift.
                    params.y = initialY + (int) (event.getRawY() - downRawY);
                    player.windowManager.updateViewLayout(player.popupRoot, params);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                deltaX = (int) Math.abs(event.getRawX() - downRawX);
                int deltaY = (int) Math.abs(event.getRawY() - downRawY);
                // The 20 pixel tap limit is tighter than the 50 pixel drag limit, so a release 20
                // to 50 pixels away that never passed 50 is neither a tap nor a move of the
                // window.
                if (deltaX < 20 && deltaY < 20) {
                    // Treat as tap: toggle the expanded view.
                    View popupRootViewTap = player.popupRoot;
                    // A missing root or a hidden collapse_view counts as collapsed, so the tap
                    // expands; the new state is saved under popupexpnd.
                    if (popupRootViewTap == null
                            || popupRootViewTap.findViewById(R.id.collapse_view).getVisibility() == View.GONE) {
                        // Expand.
                        player.prefs.edit().putBoolean("popupexpnd", true).apply();
                        popupView.setVisibility(View.VISIBLE);
                    } else {
                        // Collapse.
                        player.prefs.edit().putBoolean("popupexpnd", false).apply();
                        popupView.setVisibility(View.GONE);
                    }
                }
                // Hide trash view.
                player.trashView.setVisibility(View.INVISIBLE);
                dragging = false;
                // overTrash keeps its value from the last qualifying move, so releasing over the
                // trash closes the player even if the release also counted as a tap.
                if (overTrash) {
                    player.close();
                }
                return true;
            }
            default:
                return false;
        }
    }
}
