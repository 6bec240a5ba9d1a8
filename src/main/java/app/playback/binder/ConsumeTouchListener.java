/*
 * Consumes every touch on its view by returning true, so touches stop there.
 */
package app.playback.binder;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		return true;
	}
}
