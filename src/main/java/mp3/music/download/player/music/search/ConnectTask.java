/*
 * Connects the activity's shared Google API client on an AsyncTask worker thread, waiting at most
 * ten seconds and returning no result.
 */
package mp3.music.download.player.music.search;

import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;

final class ConnectTask extends AsyncTask {
	final MainActivity activity;


	ConnectTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override

	protected final Object doInBackground(Object[] args) {
		activity.googleApiClient.blockingConnect(10, TimeUnit.SECONDS);
		return null;
	}
}
