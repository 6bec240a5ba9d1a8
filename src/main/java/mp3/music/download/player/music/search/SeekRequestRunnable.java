/*
 * Publishes a seek position through the wearable data layer as a data item at path /seekrequest,
 * with the integer under key /seekval, using the activity's Google API client. The put is
 * asynchronous, and PutDataResultCallback logs its outcome. Any exception thrown while building or
 * submitting the request is logged and printed, not propagated.
 */
package mp3.music.download.player.music.search;

import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

final class SeekRequestRunnable implements Runnable {
	final MainActivity activity;
	final int position;


	SeekRequestRunnable(MainActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void run() {
		try {

		    PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/seekrequest");
		    putDataMapRequest.getDataMap().putInt("/seekval", position);
		    PutDataRequest request = putDataMapRequest.asPutDataRequest();
		    Wearable.DataApi.putDataItem(activity.googleApiClient, request).setResultCallback(new PutDataResultCallback(this));
		} catch (Exception e) {
			DataLayerListenerServiceaby.LOGD(MainActivity.TAG, "Sending data failed: ");
			e.printStackTrace();
		}
	}
}
