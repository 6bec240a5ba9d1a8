package app.playback.binder;

import android.content.DialogInterface;

/**
 * Dismiss listener that takes no action.
 */
public final class DismissNoOpListener implements DialogInterface.OnDismissListener {
	@Override
	public final void onDismiss(final DialogInterface dialog) {
		// Nothing to do on dismiss
	}
}
