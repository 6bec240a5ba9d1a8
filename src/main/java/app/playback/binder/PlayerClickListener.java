/*
 * Runs the player screen's controls, with the action code fixed at construction picking what a
 * click does. Code 0 toggles an overlay and schedules message 19 on the host handler. Codes 1 and
 * 2 cycle the shuffle and repeat modes on the playback service held in a static field of the main
 * activity. They keep the two modes consistent with each other and refresh the host's buttons.
 * Code 3 toggles play and pause and stops or restarts visualizer updates, and any other code
 * builds and shows a bottom sheet menu of track actions.
 */
package app.playback.binder;

import android.content.res.Resources;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import app.background.ConfigHolder;
import app.data.PlaylistEntry;
import app.ui.adapter.MenuAdapter;
import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.widgets.Vis;

public final class PlayerClickListener implements View.OnClickListener {
	/**
	 * Chooses the branch in onClick; any value other than 0 to 3 opens the menu.
	 */
	public final int action;
	public final PlayerFragment host;

	public PlayerClickListener(PlayerFragment host, int action) {
		this.action = action;
		this.host = host;
	}

	@Override
	public final void onClick(View view) {
		switch (action) {
			case 0: {
				// Hiding the overlay leaves any pending message 19 in place; only showing it
				// schedules one.
				if (host.overlayView.getVisibility() == View.VISIBLE) {
					host.overlayView.setVisibility(View.INVISIBLE);
				} else {
					host.overlayView.setVisibility(View.VISIBLE);
					Message message = host.handler.obtainMessage(19);
					// The obtained message is not queued yet, so this clears only earlier pending
					// 19 messages and the 2000 ms delay starts again on each show.
					host.handler.removeMessages(19);
					host.handler.sendMessageDelayed(message, 2000L);
				}
				break;
			}
			case 1: {
				if (MainActivity.playbackService != null) {
					try {
						int shuffleMode = MainActivity.playbackService.getShuffleMode();
						// Shuffle 0 becomes 1, and a repeat mode of 1 is changed to 2 at the same
						// time; shuffle modes 1 and 2 are both switched off.
						if (shuffleMode == 0) {
							MainActivity.playbackService.setShuffleMode(1);
							if (MainActivity.playbackService.getRepeatMode() == 1) {
								MainActivity.playbackService.setRepeatMode(2);
								host.updateRepeatButton();
							}
							host.showMessage(R.string.shuffle_on);
						} else if (shuffleMode == 1
								|| shuffleMode == 2) {
							MainActivity.playbackService.setShuffleMode(0);
							host.showMessage(R.string.shuffle_off);
						}
						host.updateShuffleButton();
					} catch (Exception e) {
						// Do nothing
					}
				}
				break;
			}
			case 2: {
				if (MainActivity.playbackService != null) {
					try {
						int repeatMode = MainActivity.playbackService.getRepeatMode();
						// Repeat cycles 0 to 2 to 1 to 0; entering mode 1 turns shuffle off, the
						// reverse of the shuffle case, e.g. repeat 2 with shuffle 1 ends as repeat
						// 1 with shuffle 0.
						if (repeatMode == 0) {
							MainActivity.playbackService.setRepeatMode(2);
							host.showMessage(R.string.repeat_all);
						} else if (repeatMode == 2) {
							MainActivity.playbackService.setRepeatMode(1);
							if (MainActivity.playbackService.getShuffleMode() != 0) {
								MainActivity.playbackService.setShuffleMode(0);
								host.updateShuffleButton();
							}
							host.showMessage(R.string.repeat_current);
						} else {
							MainActivity.playbackService.setRepeatMode(0);
							host.showMessage(R.string.repeat_off);
						}
						host.updateRepeatButton();
					} catch (RemoteException e) {
						// Do nothing
					}
				}
				break;
			}
			case 3: {
				try {
					if (MainActivity.playbackService != null) {
						if (MainActivity.playbackService.isPlaying()) {
							MainActivity.playbackService.pause();
							// Pause the visualizer
							final Vis vis = host.visualizer;
							// Pending updates are removed only when the visualizer reports it is
							// running, while the play path below posts an update whenever a
							// visualizer exists.
							if (vis != null && vis.running) {
								vis.handler.removeCallbacks(vis.updateRunnable);
							}
						} else {
							MainActivity.playbackService.play();
							// Restart the visualizer updates
							final Vis vis = host.visualizer;
							if (vis != null) {
								vis.handler.postDelayed(vis.updateRunnable, 100L);
							}
						}
						// Refreshed only after a successful toggle; a thrown exception skips it.
						host.updatePlayButton();
					}
				} catch (Exception e) {
					// Do nothing
				}
				break;
			}
			default: {
				final Fragment fr = host;
				final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(fr.getActivity());
				final View sheetView = fr.getActivity().getLayoutInflater().inflate(R.layout.bottomsheet, null);
				final RecyclerView recyclerView = sheetView.findViewById(R.id.recyclerView);
				recyclerView.setHasFixedSize(true);
				recyclerView.setLayoutManager(new LinearLayoutManager(fr.getActivity()));

				final Resources res = fr.getActivity().getResources();
				final List<PlaylistEntry> menuItems = new ArrayList<>();

				final String lbl_viz = res.getString(R.string.vislzr);
				// The number given to each entry differs from its display order, e.g. send is 5
				// yet listed third and timer is 2 yet listed fourth.
				menuItems.add(new PlaylistEntry(0, R.drawable.icn_visualizer, lbl_viz));

				final String lbl_cut = res.getString(R.string.cut);
				menuItems.add(new PlaylistEntry(1, R.drawable.icnn_cut, lbl_cut));

				final String lbl_send = res.getString(R.string.send);
				menuItems.add(new PlaylistEntry(5, R.drawable.icn_share, lbl_send));

				final String lbl_timer = res.getString(R.string.timer);
				menuItems.add(new PlaylistEntry(2, R.drawable.icn_timer, lbl_timer));

				final String lbl_edit_tag = res.getString(R.string.editag);
				menuItems.add(new PlaylistEntry(3, R.drawable.icn_edittag, lbl_edit_tag));

				final String lbl_ringtone = res.getString(R.string.setasringtone);
				menuItems.add(new PlaylistEntry(6, R.drawable.icn_ringtone, lbl_ringtone));

				final String lbl_detail = res.getString(R.string.details);
				menuItems.add(new PlaylistEntry(7, R.drawable.icn_details, lbl_detail));

				final String lbl_sp = res.getString(R.string.playback_speed);
				menuItems.add(new PlaylistEntry(8, R.drawable.icn_speed, lbl_sp));

				final int color = (MyApplication.themeColor);
				final MenuAdapter adapter = new MenuAdapter();
				adapter.items = menuItems;
				// The click listener receives the fragment and the dialog along with code 10.
				adapter.listener = new ConfigHolder(10, fr, bottomSheetDialog);
				adapter.color = (color);

				recyclerView.setAdapter(adapter);
				bottomSheetDialog.setContentView(sheetView);
				bottomSheetDialog.show();
				// Attached after show, and its handler does nothing on dismiss.
				bottomSheetDialog.setOnDismissListener(new DismissNoOpListener());
				break;
			}
		}
	}
}
