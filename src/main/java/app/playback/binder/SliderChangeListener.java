/*
 * One seek bar listener serving three sliders, picked by a kind code, with an untyped target cast
 * to the class that kind needs. Kind 0 sets the music volume for a player fragment and restarts
 * its delayed message 19. Kind 1 keeps a preference slider at or above its minimum, shows the
 * value live, and commits or reverts it when the touch ends. Any other kind maps progress to an
 * exponential playback speed.
 */
package app.playback.binder;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.graphics.ColorUtils;

import java.util.Locale;

import app.subtitle.PlaybackSpeedDialog;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.settings.SeekBarPreferenceShake;

public final class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {
	public final int kind;
	/**
	 * Must match the kind: PlayerFragment for 0, SeekBarPreferenceShake for 1, PlaybackSpeedDialog
	 * otherwise, or the cast throws ClassCastException.
	 */
	public final Object target;

	public SliderChangeListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (kind) {
			case 0: {
				PlayerFragment f = (PlayerFragment) target;
				if (f.audioManager != null) {
					// Progress is used directly as the volume index, and flags 0 means the system
					// volume UI is not shown.
					f.audioManager.setStreamVolume(
							AudioManager.STREAM_MUSIC, progress, 0);
				}
				// Restarts the same 2000 ms message 19 delay that showing the overlay uses.
				Message message = f.handler.obtainMessage(19);
				f.handler.removeMessages(19);
				f.handler.sendMessageDelayed(message, 2000L);
				break;
			}
			case 1: {
				SeekBarPreferenceShake b = (SeekBarPreferenceShake) target;
				// keep the value at or above the minimum
				if (fromUser && progress < b.minValue) {
					// setProgress calls back here with fromUser false, so the clamp does not
					// repeat.
					seekBar.setProgress(b.minValue);
					progress = b.minValue;
				}
				if (b.valueTextView != null) {
					b.valueTextView.setText(String.valueOf(progress));
				}
				break;
			}
			default: {
				PlaybackSpeedDialog c = (PlaybackSpeedDialog) target;
				if (c.activity != null && fromUser) {
					// Progress maps to 4 raised to progress/100 minus 1, e.g. 100 gives 1.0 and
					// 200 gives 4.0; the result is the player's new speed.
					double v = (progress / 100d) - 1d;
					// Progress 0 gives 0.25 and 150 gives 2.0.
					c.activity.videoView.setSpeed((float) Math.pow(4d, v));
					// Show the new speed in text
					c.updateSpeedText();
				}
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// Nothing to do when tracking starts
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		switch (kind) {
			case 0:
				// Volume is already applied while dragging, so nothing happens on release.
				return;
			case 1: {
				SeekBarPreferenceShake c = (SeekBarPreferenceShake) target;
				if (seekBar.getProgress() != c.currentValue) {
					final int progress = seekBar.getProgress();
					if (progress != c.currentValue) {
						// change accepted, store it
						if (c.callChangeListener(progress)) {
							c.setValueInternal(progress, false);
							break;
						}
						// change rejected, revert to the previous value
						seekBar.setProgress(c.currentValue);
						if (c.valueTextView != null) {
							c.valueTextView.setText(String.valueOf(c.currentValue));
						}
					}
				}
				break;
			}
			// The speed slider applies its value during the drag, so release needs no action.
			default:
		}
	}
}
