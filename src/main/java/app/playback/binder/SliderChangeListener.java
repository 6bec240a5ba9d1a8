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
import app.ui.color.ColorPickerDialog;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.settings.SeekBarPreferenceShake;

import pref.color.picker.ColorPanelView;

/**
 * One seek bar listener for several screens; kind picks how target is cast, so target must match
 * the kind.
 */
public final class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {
	public final int kind;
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
					f.audioManager.setStreamVolume(
							AudioManager.STREAM_MUSIC, progress, 0);
				}
				// Each volume change re-arms message 19 two seconds out, as a tap on the overlay
				// does.
				Message message = f.handler.obtainMessage(19);
				f.handler.removeMessages(19);
				f.handler.sendMessageDelayed(message, 2000L);
				break;
			}
			case 1: {
				SeekBarPreferenceShake b = (SeekBarPreferenceShake) target;
				// keep the value at or above the minimum
				if (fromUser && progress < b.minValue) {
					seekBar.setProgress(b.minValue);
					progress = b.minValue;
				}
				if (b.valueTextView != null) {
					b.valueTextView.setText(String.valueOf(progress));
				}
				break;
			}
			case 2: {
				ColorPickerDialog c = (ColorPickerDialog) target;
				// Progress 0 to 255 is shown as a percentage, e.g. 128 gives 50%, and the alpha
				// used is 255 minus progress, so 128 gives 127.
				c.t.setText(String.format(Locale.ENGLISH, "%d%%", (int) (progress * 100.0 / 255.0)));
				final int alpha = 255 - progress;
				for (int i = 0; i < c.q.colors.length; i++) {
					final int color = c.q.colors[i];
					final int red = Color.red(color);
					final int blue = Color.blue(color);
					final int green = Color.green(color);
					c.q.colors[i] = Color.argb(alpha, red, green, blue);
				}
				c.q.notifyDataSetChanged();
				for (int i = 0; i < c.r.getChildCount(); i++) {
					final FrameLayout flColor = (FrameLayout) c.r.getChildAt(i);
					final ColorPanelView presetColorPanelView = flColor.findViewById(R.id.cpv_color_panel_view);
					final ImageView presetColorImageView = flColor.findViewById(R.id.cpv_color_image_view);
					// The panel's first colour is kept in the frame tag once, so it can be
					// restored when alpha rises above 0xA5.
					if (flColor.getTag() == null) {
						flColor.setTag(presetColorPanelView.t);
					}
					int argb = Color.argb(alpha,
							Color.red(presetColorPanelView.u),
							Color.green(presetColorPanelView.u),
							Color.blue(presetColorPanelView.u));
					// At alpha 0xA5 or below the panel colour is forced opaque and the check mark
					// drawn black.
					if (alpha <= 0xA5) {
						presetColorPanelView.t = 0xFF000000 | argb;
						presetColorPanelView.invalidate();
					} else {
						presetColorPanelView.t =
								(Integer) flColor.getTag();
						presetColorPanelView.invalidate();
					}
					if (presetColorPanelView.getTag() != null && (Boolean) presetColorPanelView.getTag()) {
						if (alpha <= 0xA5) {
							presetColorImageView.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
						} else {
							boolean isColorDark = !(ColorUtils.calculateLuminance(argb) < 0.65);
							if (isColorDark) {
								presetColorImageView.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
							} else {
								presetColorImageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
							}
						}
					}
					presetColorPanelView.a(argb);
				}
				c.m = Color.argb(alpha,
						Color.red(c.m),
						Color.green(c.m),
						Color.blue(c.m));
				break;
			}
			default: {
				PlaybackSpeedDialog c = (PlaybackSpeedDialog) target;
				if (c.activity != null && fromUser) {
					// Progress maps to 4 raised to progress/100 minus 1, e.g. 100 gives 1.0 and
					// 200 gives 4.0; the result is not stored here.
					double v = (progress / 100d) - 1d;
					Math.pow(4d, v);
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
				return;
			case 1: {
				SeekBarPreferenceShake c = (SeekBarPreferenceShake) target;
				// A change is offered to the preference listener only on release; if refused, the
				// bar and text return to currentValue.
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
			default:
		}
	}
}
