/*
 * Switches the player fragment's play button to its playing look; playerFrag must already be set.
 */
package mp3.music.download.player.music.search;

final class ShowPlayingRunnable implements Runnable {
	final MainActivity activity;


	ShowPlayingRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.playerFrag.setPlaybuttonDrawable(true);
	}
}
