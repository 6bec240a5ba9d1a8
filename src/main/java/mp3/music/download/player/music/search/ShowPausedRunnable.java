/*
 * Switches the player fragment's play button to its paused look; playerFrag must already be set.
 */
package mp3.music.download.player.music.search;

final class ShowPausedRunnable implements Runnable {
	final MainActivity activity;


	ShowPausedRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.playerFrag.setPlaybuttonDrawable(false);
	}
}
